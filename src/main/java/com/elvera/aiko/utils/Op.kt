/*
 * Pairs a required op string with nullable vid, from_ts and to_ts.
 */
package com.elvera.aiko.utils

data class Op (
        var op: String,
        var vid: Int? = null,
        var from_ts: Long? = null,
        var to_ts: Long? = null
)
