/*
 * Holds one vehicle's live tracking snapshot read from JSON with Gson: identity, driver, position
 * and its timestamp, odometer, motion and ignition flags, and alert flags. Each @SerializedName
 * ties a JSON key to a property whose Kotlin name may differ, such as "vehicleId" to vid or
 * "posTs" to pos_ts. lat and lng have no annotation, so Gson matches them by their own names.
 * Serializable lets an instance pass through Java serialization, which also needs the Track in
 * track to be serializable when it is not null.
 */
package com.elvera.aiko.utils

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * As a data class, equals, hashCode and copy cover every constructor property, so two snapshots
 * that differ only in speed compare unequal; all properties are var, so anyone holding a shared
 * instance sees the others' changes.
 */
data class VehicleRealTrack(
    @SerializedName("color")
    var color: String,
    @SerializedName("vehicleId")
    var vid: Int,
    @SerializedName("driverName")
    var drivername: String,
    @SerializedName("did")
    var did: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("plate")
    var plate: String,
    @SerializedName("brand")
    var brand: String,
    @SerializedName("model")
    var model: String,
    @SerializedName("posTs")
    var pos_ts: Long,
    @SerializedName("pos")
    var pos: ArrayList<Double>,
    var lat: Double,
    var lng: Double,
    @SerializedName("accuracy")
    var accuracy: String,
    @SerializedName("gps")
    var gps: String,
    @SerializedName("speed")
    var speed: String,
    @SerializedName("course")
    var course: String,
    @SerializedName("odo")
    var odo: Float,
    @SerializedName("odoTs")
    var odo_ts: Long,
    @SerializedName("intrack")
    var intrack: Boolean,
    @SerializedName("intrackTs")
    var intrack_ts: Long,
    @SerializedName("mov")
    var mov: Boolean,
    @SerializedName("movTs")
    var mov_ts: Long,
    @SerializedName("ignition")
    var ignition: Boolean,
    @SerializedName("ignitionTs")
    var ignition_ts: Long,
    @SerializedName("ebat")
    var ebat: String,
    @SerializedName("gravityTs")
    var gravity_ts: Long,
    @SerializedName("gravityAngle")
    var gravityAngle: String,
    @SerializedName("visible")
    var visible: Boolean = false,
    @SerializedName("track")
    var track: Track?,
    @SerializedName("overSpeeding")
    var over_speeding: Boolean,
    @SerializedName("overStationary")
    var over_stationary: Boolean,
    @SerializedName("overMoving")
    var over_moving: Boolean,
    @SerializedName("overIdle")
    var over_idle: Boolean,
    @SerializedName("ignitionLock")
    var ignition_lock: Boolean,
    @SerializedName("c")
    var c: Long,
    @SerializedName("ignitionLocked")
    var ignition_locked: Boolean,
    @SerializedName("ignitionLockedTs")
    var ignition_locked_ts: Long,
    @SerializedName("altitude")
    var altitude: Int
) : Serializable
