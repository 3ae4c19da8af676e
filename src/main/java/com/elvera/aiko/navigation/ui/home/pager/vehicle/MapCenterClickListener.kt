/*
 * Tapping the center button hides it and resumes following at once. It does not clear a delayed
 * restore that may still be pending on mapHandler.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.view.View

class MapCenterClickListener(private val callback: InitMapCallback) : View.OnClickListener {
    override fun onClick(view: View?) {
        view?.visibility = View.GONE
        callback.activity.mapTouched = false
        callback.activity.updateMap()
    }
}
