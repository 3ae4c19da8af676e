package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

//TOKEN

data class Token(
    @SerializedName(value = "accessToken")
    var accessToken: String

)
