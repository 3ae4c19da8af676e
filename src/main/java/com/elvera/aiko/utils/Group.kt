/*
 * Gson-mapped group holding its vehicles and child groups. subgroups has no SerializedName, so it
 * uses its own property name as its JSON key.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName

data class Group(

    @SerializedName("groupId") var gid: String,
    @SerializedName("name") var name: String,
    @SerializedName("parentId") var parent_id: String,
    @SerializedName("color") var color: String,
    @SerializedName("visible") var visible: Boolean = false,
    @SerializedName("vehicles") var vehicles: List<Vehicle>,
    var subgroups: List<Group>

)
