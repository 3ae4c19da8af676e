/*
 * Supplies the Google Maps info window from a single layout that is inflated once and reused for
 * every marker. Each call writes the marker's title into that view. It shows a play icon when the
 * snippet is exactly "mov" and a stop icon otherwise.
 */
package com.elvera.aiko.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.elvera.aiko.R

class CustomInfoWindowAdapter(context: Context) : GoogleMap.InfoWindowAdapter {


    var mWindow : View
    var mContext :Context

    init {
        mContext = context
        // The context must be an Activity, or this cast throws a ClassCastException.
        mWindow = (context as Activity).layoutInflater.inflate(R.layout.custom_info_window, null)
    }


    private fun rendowWindowText(mark: Marker, view: View) {

        val tvTitle = view.findViewById<TextView>(R.id.info_title)
        val iconMarker = view.findViewById<ImageView>(R.id.info_state)

        tvTitle.text = mark.title


        if (mark.snippet == "mov") {
            iconMarker.background =  ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow)
        }else{
            iconMarker.background =  ContextCompat.getDrawable(mContext, R.drawable.ic_stop)
        }

    }

    /**
     * A non-null view returned here becomes the whole window, so the map does not ask
     * getInfoContents for contents. With a null marker, the view still shows the text and icon of
     * the last marker drawn.
     */
    override fun getInfoWindow(mark: Marker?): View {
        mark?.let { rendowWindowText(it, mWindow) }
        return mWindow
    }

    override fun getInfoContents(mark: Marker?): View {
        mark?.let { rendowWindowText(it, mWindow) }
        return mWindow
    }


}
