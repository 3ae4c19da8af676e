/*
 * Supplies a Google Maps info window with a title line and a second text line, both drawn into one
 * view that is inflated once and reused. The marker's snippet appears as the second text line. The
 * play or stop icon is chosen from the marker's tag rather than from its snippet.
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

class CustomInfoWindowLastAdapter(context: Context) : GoogleMap.InfoWindowAdapter {

    var mWindow : View
    var mContext :Context

    init {
        mContext = context
        // The context must be an Activity, or this cast throws a ClassCastException.
        mWindow = (context as Activity).layoutInflater.inflate(R.layout.custom_info_window_last, null)
    }


    private fun rendowWindowText(mark: Marker, view: View) {


        val tvTitle = view.findViewById<TextView>(R.id.info_title)
        val tvLastMessage = view.findViewById<TextView>(R.id.info_snippet)
        val iconMarker = view.findViewById<ImageView>(R.id.info_state)

        tvTitle.text = mark.title
        tvLastMessage.text = mark.snippet

        // The tag is of type Any?, so only a tag equal to the String "mov" gives the play icon. A
        // null tag or any other value gives the stop icon.
        if (mark.tag == "mov") {
            iconMarker.background =  ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow)
        }else{
            iconMarker.background =  ContextCompat.getDrawable(mContext, R.drawable.ic_stop)
        }

    }

    /**
     * Every marker fills and returns this same view, so the window always shows whichever marker
     * was drawn last.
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
