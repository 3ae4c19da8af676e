/*
 * Shows one vehicle's details, live position and route on a map, and lets the user act on that
 * vehicle. The Vehicle from the launching Intent is handed to VehicleDetailViewModel; its LiveData
 * drives setVehicleData and the swap between normal and expanded map layouts. While resumed,
 * updateViewTask requests real-time track data every 10 seconds through Retrofit, and
 * mStatusChecker can tick a seconds counter. Both repost themselves, so onPause and onDestroy must
 * remove them. Public members such as updateMap, updateTextTimer, shareRoute and moveLogin are not
 * called within this class and serve as entry points from outside it.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.transition.TransitionManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elvera.aiko.R
import com.elvera.aiko.adapters.CustomInfoWindowLastAdapter
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.utils.LoadingDialog
import com.elvera.aiko.utils.OpIgnition
import com.elvera.aiko.utils.OpShareRoute
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle
import com.elvera.aiko.utils.VehicleRealTrack
import com.elvera.aiko.ws.RetrofitBuilder
import kotlinx.android.synthetic.main.activity_vehicle_detail.*
import kotlinx.android.synthetic.main.custom_toast.view.*
import java.util.Locale

/**
 * Fields here are shared by the LiveData observers, the repeating Handler tasks and the map
 * drawing code; each lateinit field must be assigned before it is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class VehicleDetailActivity : AppCompatActivity() {

    /**
     * Replaced on every view model emission, so after the first update it may differ from the
     * Intent extra it started as.
     */
    lateinit var vehicle:Vehicle
    lateinit var context: Context
    lateinit var prefs: Prefs
    /**
     * Not assigned within this class; updateMap, updateStoppedMarker and the timestamp helpers
     * read it, so it must be set before they run.
     */
    lateinit var vehicleRealTrack: VehicleRealTrack
    /**
     * Not assigned within this class; only updateMap checks isInitialized before touching it.
     */
    lateinit var googleMap: GoogleMap
    lateinit var marker: Marker
    /**
     * updateStoppedMarker reads this field, while updateMap declares a local of the same name that
     * shadows it, so updateMap never writes here.
     */
    lateinit var markerOp: MarkerOptions
    lateinit var mapHandler: Handler
    lateinit var fabMap: FloatingActionButton
    /**
     * When true, updateMap leaves the camera where it is instead of following the vehicle.
     */
    var mapTouched:Boolean = false
    /**
     * Chooses which fuel cut message showFuelCutDialog shows and which lock state its Yes button
     * sends.
     */
    var isIgnitionLock:Boolean = false
    /**
     * When true, the share menu item first asks whether to share again or stop sharing.
     */
    var isSharing:Boolean = false
    /**
     * Stays false until the first fit-to-route camera animation has run; onResume clears it so the
     * route is fitted again after returning.
     */
    private var focusMap: Boolean = false
    val tagName = "VehicleDetailActivity: "
    private val model: VehicleDetailViewModel by viewModels()
    internal val viewModel: VehicleDetailViewModel by ViewModelLazy(VehicleDetailViewModel::class, ViewModelStoreProvider(this), DefaultViewModelFactory(this))
    var isYourFabVisible: (Boolean) -> Unit = fabVisibilityCallback
    /**
     * Share length in seconds; 3600 is one hour, the same value shareRouteDialog resets it to.
     */
    private var shareDuration = 3600L
    var shareUrl: String = ""


    /**
     * Stays null until updateTextTimer receives a value under 59, which is why onPause and
     * onDestroy use ?. on it.
     */
    private var mHandler: Handler? = null

    /**
     * Seconds shown in the "s ago" text; mStatusChecker adds one each second.
     */
    private var timeInSeconds: Int = 0

    private lateinit var mainHandler: Handler

    private val padding = 100 // offset from edges of the map in pixels

    /**
     * Rebuilt on each route redraw and read again later by the map-loaded callback when it
     * computes the camera bounds.
     */
    private var arrPos: MutableList<LatLng> = mutableListOf()
    private lateinit var polyline: PolylineOptions



    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        // The layout must be set before findViewById and the synthetic view properties are used
        // below.
        setContentView(R.layout.activity_vehicle_detail)

        fabMap = findViewById(R.id.fabMap)
        fabMap.setOnClickListener(MapFabClickListener(this))
        context = this
        prefs = Prefs(context)

        // The cast throws if the "vehicle" extra is missing or of another type; moveRoutes passes
        // the same key onward.
        vehicle = intent.getSerializableExtra("vehicle") as Vehicle
        model.setVehicle(vehicle)

        // MapView does not follow the activity lifecycle by itself, so its onCreate and onResume
        // are forwarded by hand here.
        vehicle_map.onCreate(savedInstanceState)
        vehicle_map.onResume()

        // Every emission replaces the field and reruns setVehicleData, which also requests the map
        // again and reattaches the touch listener.
        val vehicleObserver = Observer<Vehicle> { vehicle ->
            if(vehicle!=null){
                this@VehicleDetailActivity.vehicle = vehicle
                setVehicleData()
            }

        }

        val liveVehicle  = model.vehicle
        liveVehicle.observe(this, vehicleObserver)



        supportActionBar?.title = Utils.getVehicleName(vehicle.name,vehicle.plate)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Snapshots the current constraints of top_layout.
        constraintSetNormal.clone(top_layout)

        // true loads the expanded layout's constraints and shows the compress icon; false reloads
        // the normal layout's constraints and shows the expand icon.
        val mapExpObserver = Observer<Boolean> { b ->
            if(b){
                animateLayoutExpanded()
                btn_expand_map.background = ContextCompat.getDrawable(this, R.drawable.ic_compress_solid)
            }else{
                animateLayoutNormal()
                btn_expand_map.background = ContextCompat.getDrawable(this, R.drawable.ic_expand_solid)
            }
        }
        model.mapExpanded.observe(this, mapExpObserver)

        // Both Handlers use the main Looper, so the tasks they post may update views directly.
        mainHandler = Handler(Looper.getMainLooper())
        mapHandler = Handler(Looper.getMainLooper())


        expandMap()
        expandVehicleData()
        prepareFabButton()

        // Runs once per creation; nothing in this class repeats this query.
        getSharedRoutes()



    }

    

    override fun onResume() {
        super.onResume()
        focusMap = false
        // post runs updateViewTask at once, and its run already requests track data, so together
        // with the call below a resume sends two requests back to back.
        mainHandler.post(updateViewTask)
        vehicle_map.onResume()

        getVehicleRealTimeTrack()

    }

    /**
     * Removing both tasks stops the 10 second polling and the 1 second counter; without this they
     * would keep reposting while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateViewTask)
        mHandler?.removeCallbacks(mStatusChecker)
        vehicle_map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacks(updateViewTask)
        mHandler?.removeCallbacks(mStatusChecker)
        vehicle_map.onDestroy()
    }

    /**
     * Requests fresh track data and reposts itself every 10000 ms (10 s) until its callbacks are
     * removed.
     */
    private val updateViewTask: Runnable = object : Runnable {
        override fun run() {

            getVehicleRealTimeTrack()

            mainHandler.postDelayed(this, 10000)
        }
    }


    /**
     * Loads constraints from the normal layout file; beginDelayedTransition must come before
     * applyTo so the change is animated rather than applied in one jump.
     */
    private fun animateLayoutNormal() {
        val constraintSet = ConstraintSet()
        constraintSet.load(this, R.layout.activity_vehicle_detail)
        TransitionManager.beginDelayedTransition(top_layout)
        constraintSet.applyTo(top_layout)
    }

    private val constraintSetNormal  = ConstraintSet()
    private fun animateLayoutExpanded() {
        val constraintSet = ConstraintSet()
        constraintSet.load(this, R.layout.activity_vehicle_detail_expanded)
        TransitionManager.beginDelayedTransition(top_layout)
        constraintSet.applyTo(top_layout)



    }


    /**
     * A null value, before anything has been set, counts as collapsed, so the first tap expands
     * the map.
     */
    private fun expandMap(){

        btn_expand_map.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if(model.mapExpanded.value == true){
                    model.setMapExpanded(false)
                }else{
                    model.setMapExpanded(true)
                }
            }

        })
    }

    /**
     * Menu item ids pick the action; any id not listed falls back to opening the routes screen.
     */
    private fun prepareFabButton(){
        fab.addOnStateChangeListener { }
        fab.addOnMenuItemClickListener { view, menuItem, i ->
            when(i){
                R.id.routes -> {
                    moveRoutes()
                }
                R.id.share_route ->{
                    shareRouteOptions()
                }
                R.id.fuel_cut ->{
                    showFuelCutDialog()
                }
                else ->{
                    moveRoutes()
                }
            }

        }
    }

    /**
     * The Yes button sends the opposite of the current isIgnitionLock value; this method does not
     * change isIgnitionLock itself.
     */
    private fun showFuelCutDialog(){

        val builder = AlertDialog.Builder(this)
        if(isIgnitionLock){
            builder.setTitle(R.string.ignition_dialog_title)
            builder.setMessage(R.string.ignition_dialog_message2)
            builder.setPositiveButton(R.string.yes){
                    di, i ->

                setIgnitionLock(false)
            }

            builder.setNegativeButton(R.string.no) { _, _ -> }
            builder.create()
            builder.show()
        }else{
            builder.setTitle(R.string.ignition_dialog_title)
            builder.setMessage(R.string.ignition_dialog_message1)
            builder.setPositiveButton(R.string.yes){
                    di, i ->
                setIgnitionLock(true)
            }
            builder.setNegativeButton(R.string.no) { _, _ -> }
            builder.create()
            builder.show()
        }


    }


    /**
     * When already sharing, the positive button starts a new share and the negative button stops
     * sharing; otherwise the duration dialog opens directly.
     */
    private fun shareRouteOptions(){


        val builder = AlertDialog.Builder(this)

        if(isSharing){
            builder.setTitle(R.string.already_sharing)
            builder.setMessage(R.string.sure_sharing)
            builder.setPositiveButton(R.string.share){
                    di, i ->

                shareRouteDialog()
            }

            builder.setNegativeButton(R.string.stop_share){
                    di, i ->

                stopSharingRoutes()
            }

            builder.create()
            builder.show()

        }else{
            shareRouteDialog()
        }


    }

    private fun shareRouteDialog(){
        val builder = AlertDialog.Builder(this)

        builder.setTitle(R.string.share_route)

        // Reset to one hour because item 0 is preselected and the listener only fires when the
        // user taps an item.
        shareDuration = 60*60
        // The picked index maps to seconds: 0 gives 3600 (1 h), 1 gives 14400 (4 h), 2 gives 28800
        // (8 h), 3 gives 86400 (24 h), 4 gives 604800 (7 days); any other index falls back to
        // 3600.
        builder.setSingleChoiceItems(
            R.array.array_share_route,
            0){_, which ->

            when (which){
                0->{
                    shareDuration = 60*60
                }
                1 ->{
                    shareDuration = 60*60*4
                }
                2 ->{
                    shareDuration = 60*60*8
                }
                3 ->{
                    shareDuration = 60*60*24
                }
                4 ->{
                    shareDuration = 60*60*24*7
                }
                else ->{
                    shareDuration = 60*60
                }


            }
        }

        // add OK and Cancel buttons
        builder.setPositiveButton(R.string.dialog_ok){
                // getShareUrl reads shareDuration at the moment OK is pressed, so the last item
                // tapped decides the length.
                di, i ->

            getShareUrl()
        }
        builder.setNegativeButton(R.string.dialog_cancel) { _, _ -> }

        // create and show the alert dialog
        builder.create()

        builder.show()
    }

    /**
     * Tapping the data header toggles the detail panel between VISIBLE and GONE and flips the
     * arrow icon to match.
     */
    private fun expandVehicleData(){

        val layoutExpandable = findViewById<ConstraintLayout>(R.id.layoutData)

        layoutExpandable.setOnClickListener{
            val v: ConstraintLayout = findViewById(R.id.expandableLayout)

            if(v.visibility == View.VISIBLE){
                findViewById<ConstraintLayout>(R.id.expandableLayout).visibility =  View.GONE
                findViewById<ImageView>(R.id.imgDataArrow).background = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down)
            }else{
                findViewById<ConstraintLayout>(R.id.expandableLayout).visibility  =  View.VISIBLE
                findViewById<ImageView>(R.id.imgDataArrow).background = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up)
            }

        }
    }

    /**
     * Runs for each vehicle emission, filling the text fields from the current vehicle and
     * resetting the state icons.
     */
    private fun setVehicleData(){

        initMap()
        handleMapTouch()

        valueName.text = vehicle.name
        valueDriver.text = vehicle.drivername
        valueBattery.text = "${vehicle.ebat} V"
        valueSpeed.text = "${vehicle.speed} km/h"
        valueOdo.text = "${String.format(Locale.ENGLISH, getString(R.string.format_float),Utils.getKilometers(vehicle.odo))} km"
        valueLastDataTime.text = Utils.getRouteLastMoveComplete(vehicle.pos_ts,this)
        txtDataTime.text = Utils.getRouteDateFormat(vehicle.pos_ts)



        valueMatricula.text = vehicle.plate
        valueBrand.text = vehicle.brand
        valueModel.text = vehicle.model
        // Uses pos[0] as latitude and pos[1] as longitude; fewer than two entries would throw
        // here.
        valuePos.text = "${vehicle.pos[0]},${vehicle.pos[1]}"
        valueAltitude.text= "${vehicle.altitude} m"

        // Both indicators are reset to gray on every refresh.
        share_ind.setBackgroundColor(ContextCompat.getColor(this,R.color.gray))
        block_ind.setBackgroundColor(ContextCompat.getColor(this,R.color.gray))

        if(vehicle.intrack){
            state.background = ContextCompat.getDrawable(this, R.drawable.ic_play_arrow)
        }else{
            state.background = ContextCompat.getDrawable(this, R.drawable.ic_stop)
        }

        // Only a name made of one space counts as no driver; an empty string still shows the
        // filled person icon.
        if(vehicle.drivername != " "){
            driver.background = ContextCompat.getDrawable(this, R.drawable.ic_person)
        }else{
            driver.background = ContextCompat.getDrawable(this, R.drawable.ic_person_light)
        }

    }

    private fun handleMapTouch(){

        // Keep the scroll view from stealing gestures while the map is being touched
        transparent_image.setOnTouchListener(object : View.OnTouchListener {
            // DOWN and MOVE ask the scroll view not to intercept and return false so the event
            // goes on to other views; UP releases that request and consumes the event.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return when (event?.action) {
                    MotionEvent.ACTION_UP -> {
                        vehicle_detail_scroll_view.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    MotionEvent.ACTION_DOWN -> {

                        vehicle_detail_scroll_view.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        vehicle_detail_scroll_view.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    else -> true
                }
            }
        })
    }

    /**
     * Adds one second, updates the label and reposts itself every 1000 ms; the repost sits in
     * finally so it still happens if updateText throws.
     */
    private var mStatusChecker: Runnable = object : Runnable {
        override fun run() {

            try {

                timeInSeconds += 1
                updateText()

            } finally {
                // The !! needs mHandler to exist, which updateTextTimer ensures by creating it
                // before the first run.
                mHandler!!.postDelayed(this, 1000)}

        }
    }

    /**
     * Inflates custom_toast, fills both message lines and shows it centered, shifted 200 px down.
     */
    fun showStateToast(msg:String,ign:String){
        val inflater = layoutInflater
        val layout: View = inflater.inflate(R.layout.custom_toast, findViewById<ConstraintLayout>(R.id.custom_toast_layout))
        layout.custom_toast_message.text = msg
        layout.custom_toast_message_ign.text = ign
        with (Toast(this)) {
            setView(layout)
            setGravity(Gravity.CENTER, 0, 200)
            show()
        }
    }

    /**
     * Requests the map asynchronously with InitMapCallback, while initMap uses MapReadyCallback
     * for the same MapView.
     */
    fun getVehiclePaths(){
        vehicle_map.getMapAsync(InitMapCallback(this))
    }

    private fun initMap(){
        vehicle_map.getMapAsync( MapReadyCallback(this))

    }

    /**
     * Does nothing until googleMap is set. Each route entry is read as [0] time, [1] latitude, [2]
     * longitude. With two or more points it clears the map, draws the polyline, and adds a gray
     * start marker and a colored end marker. For example, three points give a polyline through all
     * three, with markers at arrPos[0] and arrPos[2].
     */
    fun updateMap(){
        if(this::googleMap.isInitialized){
            val track =  vehicleRealTrack.track
            val trackPositions = track?.route
            try {
                if(trackPositions!= null && trackPositions.size > 1) {

                    googleMap.clear()
                    arrPos.clear()

                    for (pos in trackPositions) {

                        val lat = pos[1].toDouble()
                        val long = pos[2].toDouble()
                        arrPos.add(LatLng(lat, long))
                    }



                    polyline = PolylineOptions()
                        .clickable(false)
                    polyline.color(ContextCompat.getColor(this, R.color.colorPrimary))

                    polyline.addAll(arrPos)
                    googleMap.addPolyline(polyline)

                    val startTrackPos = trackPositions[0]
                    var markerOp = MarkerOptions()
                    markerOp.position(
                        arrPos[0]
                    )
                    markerOp.title(getString(R.string.start))
                    markerOp.snippet(Utils.getRouteHourMinutes(startTrackPos[0].toLong()))
                    markerOp.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            Utils.vectorToBitMap(this, "gray")
                        )
                    )
                    googleMap.addMarker(markerOp).showInfoWindow()


                    val lastTrackPos = trackPositions[trackPositions.size - 1]

                    // This adapter applies to every marker on the map, so it is set before the end
                    // marker's info window is shown.
                    googleMap.setInfoWindowAdapter(CustomInfoWindowLastAdapter(this))
                    markerOp = MarkerOptions()
                    markerOp.position(
                        arrPos[arrPos.size - 1]
                    )
                    markerOp.title("${getString(R.string.in_route)} ${
                        Utils.getRouteTime(
                            vehicleRealTrack.intrack_ts,
                            vehicleRealTrack.pos_ts
                        )
                    }")
                    markerOp.snippet("${getString(R.string.speed)}: ${vehicleRealTrack.speed} km/h  \n" +
                            "${getString(R.string.distance)}: ${Utils.getRouteDistance(track.odo.odo_start.toFloat(),vehicleRealTrack.odo)} ")
                    markerOp.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            Utils.vectorToBitMap(this, vehicle.color)
                        )
                    )



                    marker = googleMap.addMarker(markerOp)
                    // The tag is "mov" while the vehicle is in track and empty otherwise.
                    marker.tag = if(vehicleRealTrack.intrack){"mov"}else{""}
                    marker.showInfoWindow()


                    // The camera follows the newest point unless the user has touched the map.
                    if(!mapTouched){
                        googleMap.animateCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(
                                    lastTrackPos[1].toDouble(),
                                    lastTrackPos[2].toDouble()
                                )
                            )
                        )
                    }
                    // Registers a one-time fit to all route points with 100 px padding once the
                    // map has loaded; setting focusMap stops later redraws from registering it
                    // again.
                    if(!focusMap) {
                        googleMap.setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback {
                            val builder = LatLngBounds.Builder()
                            for (point in arrPos) {
                                builder.include(point)
                            }
                            val bounds = builder.build()

                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    bounds,
                                    padding
                                )
                            )

                            focusMap = true
                        })
                    }
                }else{
                    Log.d(tagName, "Track is null or empty")
                    // With a single point the stopped marker is drawn and the camera centers on
                    // that point; with an empty list trackPositions[0] throws and the catch below
                    // logs it.
                    if(trackPositions!=null){
                        updateStoppedMarker()
                        if(!mapTouched)
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLng(LatLng(trackPositions[0][1].toDouble(),trackPositions[0][2].toDouble()))
                            )
                    }

                }
            }catch (e: Exception){
                Log.e(tagName,e.toString())
            }


        }
    }





    /**
     * Sends shareUrl as plain text through the system chooser; if no URL has been received yet,
     * the empty default is sent.
     */
    fun shareRoute(){
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareUrl)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)))
    }

    /**
     * shareDuration holds the option ticked in the dialog, in seconds.
     */
    private fun getShareUrl(){
        // Shows a loading dialog, then enqueues the request asynchronously and hands the dialog to
        // ShareUrlCallback together with this activity.
        val vid = vehicle.vid.toString()
        val data = OpShareRoute(shareDuration,getString(R.string.app_name))

        val progress = LoadingDialog(this)
        progress.startLoadingDialog()

        // Each request here calls setPreferences before using apiService and builds the auth
        // header from "Bearer " plus the stored userToken.
        RetrofitBuilder.setPreferences(context)
        RetrofitBuilder.apiService.getShareUrl(
            ("Bearer "+ prefs.getStringPref("userToken")),
            data,
            vid).enqueue(
            ShareUrlCallback(this,progress)
        )
    }

    private fun getSharedRoutes(){
        val vid = vehicle.vid.toString()

        RetrofitBuilder.setPreferences(context)
        RetrofitBuilder.apiService.getSharedRoutes(
            ("Bearer "+ prefs.getStringPref("userToken")),
            vid).enqueue(
            SharedRoutesCallback(this)
        )
    }

    private fun stopSharingRoutes(){
        val vid = vehicle.vid.toString()

        RetrofitBuilder.setPreferences(context)
        RetrofitBuilder.apiService.stopShareRoutes(
            ("Bearer "+ prefs.getStringPref("userToken")),
            vid).enqueue(
            StopSharingCallback(this)
        )
    }

    /**
     * Asynchronous; this method only enqueues the request, and the track data arrives through
     * VehicleRealTrackCallback.
     */
    private fun getVehicleRealTimeTrack(){

        val vid = vehicle.vid.toString()
        RetrofitBuilder.setPreferences(context)
        RetrofitBuilder.apiService.getAppVehicleRealTimeData(
            ("Bearer "+ prefs.getStringPref("userToken")),
            vid).enqueue(
            VehicleRealTrackCallback(this)
        )
    }

    /**
     * Any running counter is removed first so two never tick at once. A value under 59 restarts
     * it: "12" sets 12, the immediate run makes it 13 and shows "13 s ago", then it goes up by one
     * each second and keeps counting past a minute until the next call. Values of 59 or more, or
     * text that is not a number, show the longer format once and leave the counter stopped.
     */
    fun updateTextTimer(timer:String){
        mHandler?.removeCallbacks(mStatusChecker)
        try{
            if(timer.toInt() < 59){
                timeInSeconds = timer.toInt()
                mHandler = Handler(Looper.getMainLooper())
                mStatusChecker.run()
            }else{
                updateTextMoreOneMinute()
            }
        }catch (e: NumberFormatException){
            updateTextMoreOneMinute()
            Log.d("number",e.toString())
        }

    }

    /**
     * Chooses Spanish text when the default locale's language code is "es" and English text for
     * any other language.
     */
    private fun updateText(){
        if(Locale.getDefault().language == "es"){
            val updatedText =  "hace $timeInSeconds s"
            valueLastDataTime.text = updatedText
        }else{
            val updatedText =  "$timeInSeconds s ago"
            valueLastDataTime.text = updatedText
        }
    }


    /**
     * Formats the time since vehicleRealTrack.pos_ts, so that field must be set first.
     */
    private fun updateTextMoreOneMinute(){
        if(Locale.getDefault().language == "es"){
            val updatedText =   " hace ${Utils.getRouteLastMoveComplete(vehicleRealTrack.pos_ts,this)}"
            valueLastDataTime.text = updatedText
        }else{
            val updatedText =   "${Utils.getRouteLastMoveComplete(vehicleRealTrack.pos_ts,this)} ago"
            valueLastDataTime.text = updatedText

        }
    }

    /**
     * pos_ts is compared in seconds with the current time; more than 86400 s (one day) old gives
     * the accent color, otherwise green. Below API 23 the color is left unchanged, since
     * Context.getColor needs that level.
     */
    fun checkTimePosTsToChangeTextColor(){
        val ts =  System.currentTimeMillis() / 1000
        val diffTime = ts - vehicleRealTrack.pos_ts
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(diffTime > 60*60*24){
                valueLastDataTime.setTextColor(getColor(R.color.colorAccent))
            }else{
                valueLastDataTime.setTextColor(getColor(R.color.colorGreenAiko))
            }
        }
    }

    /**
     * The property isIgnitionLock already produces a JVM setter named setIgnitionLock, so this
     * function is renamed on the JVM to avoid a clash; Kotlin callers still use setIgnitionLock.
     */
    @JvmName("sendIgnitionLock")
    private fun setIgnitionLock(ig:Boolean){
        val ignition = OpIgnition(ig)
        RetrofitBuilder.setPreferences(context)
        RetrofitBuilder.apiService.putIgnitionLock(
            ("Bearer "+ prefs.getStringPref("userToken")),
            ignition,vehicle.vid.toString())
            .enqueue(
                IgnitionLockCallback(this,ig)
            )
    }

    /**
     * Passes the current vehicle, which may have been updated since launch, under the same
     * "vehicle" key onCreate reads.
     */
    private fun moveRoutes(){
        val switchActivityIntent = Intent(this,VehicleRoutesActivity::class.java)
        switchActivityIntent.putExtra("vehicle",vehicle)
        startActivity(switchActivityIntent)
    }

    /**
     * Opens the login screen and closes this task's activity stack.
     */
    fun moveLogin(){
        val switchActivityIntent = Intent(this, LoginActivity::class.java)
        startActivity(switchActivityIntent)
        // Finishing this screen and the ones below it keeps Back from returning to them.
        finishAffinity()
    }

    /**
     * The toolbar up arrow behaves the same as Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The title depends on how long ago intrack_ts was: 0 means no data; under 86400 s uses the
     * short format (for example 10800 s, three hours); anything older uses the full format.
     * Distance is always shown as 0 km.
     */
    private fun updateStoppedMarker(){
        googleMap.clear()
        val ts =  System.currentTimeMillis() / 1000
        val diff = ts - vehicleRealTrack.intrack_ts
        when {
            vehicleRealTrack.intrack_ts == 0L -> {
                markerOp.title(getString(R.string.no_data))
            }
            diff < 86400 -> {
                markerOp.title("${getString(R.string.stop_since)} : ${Utils.getRouteLastMoveNoDays(vehicleRealTrack.intrack_ts)}")
            }
            else -> {
                markerOp.title("${getString(R.string.stop_since)} : ${Utils.getRouteLastMoveComplete(vehicleRealTrack.intrack_ts,this)}")
            }
        }

        markerOp.snippet("${getString(R.string.speed)}: ${vehicleRealTrack.speed} km/h  \n${getString(R.string.distance)}: 0 km")
        // Unlike route entries, vehicleRealTrack.pos holds latitude at index 0 and longitude at
        // index 1.
        markerOp.position(LatLng(vehicleRealTrack.pos[0].toDouble(),vehicleRealTrack.pos[1].toDouble()))
        marker = googleMap.addMarker(markerOp)
        marker.showInfoWindow()
    }

}
