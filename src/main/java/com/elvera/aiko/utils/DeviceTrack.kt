/*
 * Describes one track as a Serializable record for Gson. SerializedName maps JSON keys such as
 * startTs onto differently named properties, and track may be null.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DeviceTrack(

    @SerializedName("trackId") var id: Int,
    @SerializedName("startTs") var start_ts: Long,
    @SerializedName("endTs") var end_ts: Long,
    @SerializedName("distance") var distance: Float,
    @SerializedName("track") var track: Track?,
    @SerializedName("driverName") var drivername: String

) :
    Serializable
