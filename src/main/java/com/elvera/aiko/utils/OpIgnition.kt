package com.elvera.aiko.utils

/**
 * Wraps a single nullable ignitionLock flag that defaults to null.
 */
data class OpIgnition(
    var ignitionLock: Boolean? = null
)
