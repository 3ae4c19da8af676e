package com.elvera.aiko.utils

/**
 * Carries a nullable Long duration and a nullable productId, both defaulting to null.
 */
data class OpShareRoute(
    var duration: Long? = null,
    var productId: String? = null
)
