/*
 * Gson reads the url JSON key into this single required string.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

data class UrlRest(
    @SerializedName(value = "url")
    var url: String
)
