package com.elvera.aiko.utils

/**
 * Associates an id with an originalName and a changedName; all three are required.
 */
data class OrderedGroupsName (
        var id: String,
        var originalName: String,
        var changedName: String
)
