/*
 * Holds average and maximum speed, mapped by Gson from the avg_spd and max_spd JSON keys.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GpsTrack(

    @SerializedName("avg_spd") var avg_speed: Float,
    @SerializedName("max_spd") var max_speed: Float
) :
    Serializable
