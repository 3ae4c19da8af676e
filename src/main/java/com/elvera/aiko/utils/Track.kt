/*
 * Holds route as rows of strings plus gps and odo objects, keyed for Gson and Java-Serializable.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Track (

    @SerializedName(value = "route")
    var route: List<List<String>>,
    @SerializedName(value = "gps")
    var gps: GpsTrack,
    @SerializedName(value = "odo")
    var odo: OdoTrackRealTime
): Serializable
