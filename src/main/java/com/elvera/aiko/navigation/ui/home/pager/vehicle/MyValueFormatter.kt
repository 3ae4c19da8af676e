package com.elvera.aiko.navigation.ui.home.pager.vehicle

import com.github.mikephil.charting.formatter.ValueFormatter
import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.Utils

/**
 * Bound to one track's start, so a new formatter is needed whenever the charted track changes.
 */
class MyValueFormatter(val track: DeviceTrack) : ValueFormatter() {
    // Chart values are offsets from the track start; shift them back before formatting.
    override fun getFormattedValue(value: Float): String {
        return Utils.getRouteHourMinutes(value.toLong() + track.start_ts)
    }
}
