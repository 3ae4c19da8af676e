/*
 * Holds two Long values, odo_start and odo_end, mapped from the JSON keys start and end.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OdoTrackRealTime(

    @SerializedName("start") var odo_start: Long,
    @SerializedName("end") var odo_end: Long

) :
    Serializable
