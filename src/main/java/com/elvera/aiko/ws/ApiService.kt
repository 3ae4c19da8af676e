/*
 * Declares the Retrofit endpoints the app calls on the fleet API. Each method returns an
 * unexecuted Call, which the caller runs synchronously or enqueues. Every method takes the raw
 * Authorization header value, so callers must pass the full "Bearer ..." string themselves. Paths
 * are relative to the base URL set when RetrofitBuilder creates the implementation.
 */
package com.elvera.aiko.ws

import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.IgnitionLock
import com.elvera.aiko.utils.OpIgnition
import com.elvera.aiko.utils.OpShareRoute
import com.elvera.aiko.utils.SharedRoutes
import com.elvera.aiko.utils.Token
import com.elvera.aiko.utils.UrlRest
import com.elvera.aiko.utils.VehicleRealTrack
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Posts the ignition operation to the appapi path, not to the appv2 vehicle route that
     * putIgnitionLock uses.
     */
    @POST("appapi")
    fun getIgnitionLock(@Header("Authorization") userToken : String, @Body op : OpIgnition
    ) : Call<IgnitionLock>

    @GET("appv2/groups")
    fun getAppVehicle(
        @Header("Authorization") userToken: String
    ):Call<List<Group>>

    /**
     * The from_ts and to_ts bounds are sent as plain strings, so the caller alone decides their
     * format.
     */
    @GET("appv2/vehicles/{vehicleId}/tracks")
    fun getAppVehicleTracks(
        @Header("Authorization") userToken: String,
        @Path("vehicleId") vehicleId:String,
        @Query("from_ts") from_ts: String,
        @Query("to_ts") to_ts: String
    ):Call<List<DeviceTrack>>

    @GET("appv2/vehicles/{vehicleId}/trackrealtime")
    fun getAppVehicleRealTimeData(
        @Header("Authorization") userToken: String,
        @Path("vehicleId") vehicleId: String
    ):Call<VehicleRealTrack>

    @GET("appv2/auth/token")
    fun getNewToken(
        @Header("Authorization") userToken: String
    ):Call<Token>

    /**
     * Returns the raw ResponseBody, so the caller must read or close it to release the connection.
     */
    @PUT("appv2/vehicles/{vehicleId}/ignitionlock")
    fun putIgnitionLock(
        @Header("Authorization") userToken : String, @Body op : OpIgnition, @Path("vehicleId") vehicleId:String
    ):Call<ResponseBody>

    /**
     * The same shareroute path serves three calls: POST creates a share URL, GET lists shares and
     * DELETE stops sharing.
     */
    @POST("appv2/vehicles/{vehicleId}/shareroute")
    fun getShareUrl(
        @Header("Authorization") userToken : String,@Body op: OpShareRoute, @Path("vehicleId") vehicleId: String
    ):Call<UrlRest>

    @GET("appv2/vehicles/{vehicleId}/shareroute")
    fun getSharedRoutes(
        @Header("Authorization") userToken : String,@Path("vehicleId") vehicleId: String
    ):Call<SharedRoutes>

    @DELETE("appv2/vehicles/{vehicleId}/shareroute")
    fun stopShareRoutes(
        @Header("Authorization") userToken : String,@Path("vehicleId") vehicleId:String
    ):Call<SharedRoutes>


}
