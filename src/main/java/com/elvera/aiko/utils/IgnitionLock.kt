/*
 * Wraps a single ignitionLock flag, mapped by Gson from the matching JSON key.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

data class IgnitionLock(
    @SerializedName("ignitionLock") var ignitionLock: Boolean
)
