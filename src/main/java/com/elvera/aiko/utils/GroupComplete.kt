/*
 * Group-like record without Gson keys, adding numVehicles (default zero) and nullable vehicles.
 */
package com.elvera.aiko.utils

data class GroupComplete(

    var gid : String,
    var name : String,
    var parent_id : String,
    var color : String,
    var visible : Boolean = false,
    var numVehicles : Int = 0,
    var subgroups : List<Group>,
    var vehicles : List<Vehicle>?

)
