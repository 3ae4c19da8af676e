/*
 * Gson maps the JSON keys share and shareWs onto numshare and numsharews.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

data class SharedRoutes (
    @SerializedName(value = "share")
    var numshare: Int,
    @SerializedName(value = "shareWs")
    var numsharews: Int
)
