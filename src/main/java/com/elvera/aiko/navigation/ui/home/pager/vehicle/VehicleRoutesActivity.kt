/*
 * Shows one vehicle's recorded tracks for one calendar day and lets the user step back or forward
 * a day or pick a date. Each day change recomputes the day's start and end epoch seconds and
 * requests that range from the server. A successful response goes into the ViewModel, and its
 * observer rebuilds the list. A 401 answer clears the stored preferences and sends the user to
 * login.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.adapters.RoutesAdapter
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.LoadingDialog
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle
import com.elvera.aiko.ws.RetrofitBuilder
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

class VehicleRoutesActivity : AppCompatActivity() {
    private lateinit var context: Context
    val tagName = "RoutesActivity: "

    private val model: VehicleRoutesViewModel by viewModels()
    private lateinit var vehicle: Vehicle
    //Routes recycler
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: RoutesAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager

    //shared preferences
    private lateinit var prefs: Prefs
    /**
     * Any time of day may be stored here; only its date part sets the request range.
     */
    var selectedDay: LocalDateTime = LocalDateTime.now(ZoneId.systemDefault())
    private lateinit var deviceTracks: List<DeviceTrack>
    /**
     * Epoch seconds in the system time zone that bound the selected day. They are set by
     * initFilter and sent to the server as strings.
     */
    private var startTs: Long = 0
    private var endTs: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_routes)
        prefs = Prefs(this)
        context = this

        // The screen needs a Vehicle extra under the key "vehicle". The cast throws if it is
        // absent.
        vehicle = intent.getSerializableExtra("vehicle") as Vehicle
        model.setVehicle(vehicle)
        supportActionBar?.title = getString(R.string.routes)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)  //Show back button
        initFilter()
        prepareDateSelector()

        // Keeps the field in step with the ViewModel. The same vehicle object supplies the vid for
        // each request and is passed to the adapter.
        val vehicleObserver = Observer<Vehicle> { newVehicle -> newVehicle?.let { vehicle = it } }
        model.vehicle.observe(this, vehicleObserver)
        // LiveData gives the latest value when observing starts, so registering after initFilter
        // has fired the request loses no result.
        val deviceTracksObserver = Observer<List<DeviceTrack>> { deviceTracks ->
            deviceTracks?.let {
                this.deviceTracks = it
                setUpRecyclerView()
            }
        }
        model.tracks.observe(this, deviceTracksObserver)
    }


    fun initFilter() {
        // Clamps the chosen day to 00:00 and to the last nanosecond before midnight. toEpochSecond
        // truncates, so on a 24-hour day starting at second S, endTs is S + 86399.
        var startDateTime = selectedDay.toLocalDate().atTime(LocalTime.MIN)
        var endDateTime: LocalDateTime = selectedDay.toLocalDate().atTime(LocalTime.MAX)
        startTs = startDateTime.atZone(ZoneId.systemDefault()).toEpochSecond()
        endTs = endDateTime.atZone(ZoneId.systemDefault()).toEpochSecond()
        val dateDay = findViewById<Button>(R.id.day_selected)
        dateDay.text = Utils.getDateDay(startTs)
        getDeviceTracks()

    }
    // Navigate through days
    private fun prepareDateSelector() {
        findViewById<ImageButton>(R.id.day_back).setOnClickListener {
            // Shifts by exactly 86400 seconds while keeping the time of day. initFilter then takes
            // only the resulting date.
            selectedDay = selectedDay.minusSeconds(86400)
            initFilter()
        }
        findViewById<ImageButton>(R.id.day_forward).setOnClickListener {
            selectedDay = selectedDay.plusSeconds(86400)
            initFilter()
        }
        findViewById<Button>(R.id.day_selected).setOnClickListener {
            // The picker opens on today's date from this Calendar, not on selectedDay.
            val cal: Calendar = Calendar.getInstance()
            var year: Int = cal.get(Calendar.YEAR)
            var month: Int = cal.get(Calendar.MONTH)
            var day: Int = cal.get(Calendar.DAY_OF_MONTH)
            val datePickerDialog =
                DatePickerDialog(
                    this,
                    { view, year, monthOfYear, dayOfMonth ->
                        try {
                            // DatePickerDialog months run from 0 to 11, hence the +1. The time
                            // fields come from the moment of the click and do not affect the
                            // range.
                            selectedDay = LocalDateTime.of(
                                year,
                                monthOfYear + 1,
                                dayOfMonth,
                                cal.get(Calendar.HOUR),
                                cal.get(Calendar.MINUTE),
                                cal.get(Calendar.SECOND)
                            )

                            initFilter()

                        } catch (e: Exception) {
                            // If building the date or reloading throws, the error is only logged
                            // and the previous selection stays.
                            Log.e(tagName, e.toString())
                        }
                    },
                    year,
                    month,
                    day
                )
            datePickerDialog.show()
        }
    }

    private fun getDeviceTracks() {
        Log.d(tagName, "Requesting device tracks")
        // Each request shows its own dialog. Every answer and the failure path dismiss it.
        val loadingDialog = LoadingDialog(this)
        loadingDialog.startLoadingDialog()
        RetrofitBuilder.setPreferences(context)
        val service = RetrofitBuilder.apiService
        val token = "Bearer " + prefs.getStringPref("userToken")
        // The vehicle id and both bounds are sent as strings, along with the bearer token.
        val apiCall: Call<List<DeviceTrack>> = service.getAppVehicleTracks(
            token, vehicle.vid.toString(),
            startTs.toString(),
            endTs.toString()
        )

        apiCall.enqueue(object : Callback<List<DeviceTrack>> {
            override fun onResponse(
                call: Call<List<DeviceTrack>>,
                response: Response<List<DeviceTrack>>
            ) {
                // Only 200 and 401 are handled specially. Any other code just closes the dialog
                // and leaves the current list as it is.
                when (response.code()) {
                    200 -> {
                        loadingDialog.dismissLoadingDialog()
                        // A null body counts as an empty list, which shows the "no routes" text
                        // and an empty list.
                        deviceTracks = response.body() ?: listOf()
                        // Posting to the ViewModel fires the tracks observer, which rebuilds the
                        // RecyclerView.
                        model.setTracks(deviceTracks)
                        val noRoutes = findViewById<TextView>(R.id.no_routes_found)
                        noRoutes.visibility = if (deviceTracks.isEmpty()) View.VISIBLE else View.GONE
                        Log.d(tagName, "Response correct!")
                    }
                    401 -> {
                        loadingDialog.dismissLoadingDialog()
                        val builder = AlertDialog.Builder(this@VehicleRoutesActivity)
                        builder.setMessage(getString(R.string.token_expired))
                        builder.setPositiveButton(
                            "OK",
                            DialogInterface.OnClickListener { dialog, which ->
                                prefs.deletePreferences()
                                moveLogin()
                            }
                        )
                        // The dialog cannot be dismissed, so the only way on is OK. That clears
                        // the stored preferences and opens login.
                        builder.setCancelable(false)
                        builder.show()
                    }
                    else -> loadingDialog.dismissLoadingDialog()
                }
            }

            override fun onFailure(call: Call<List<DeviceTrack>>, t: Throwable) {
                Log.e(tagName, "Error: " + t.message)
                loadingDialog.dismissLoadingDialog()
            }

        })
    }

    fun moveLogin() {
        this.startActivity(Intent(this, LoginActivity::class.java))
        // Finishing this screen and the ones below it keeps Back from returning to them.
        finishAffinity()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Makes the toolbar Up arrow behave exactly like Back.
        onBackPressed()
        return true
    }

    private fun setUpRecyclerView() {
        recyclerView = findViewById(R.id.routes_recycler)

        viewManager = LinearLayoutManager(this)
        // Reverses the list so that the server's last track appears at the top.
        val tripsRendered = deviceTracks.reversed()

        // A new adapter is built from a mutable copy on every update, replacing the previous one.
        viewAdapter = RoutesAdapter(this, this, tripsRendered.toMutableList(), vehicle)

        recyclerView.apply {
            layoutManager = viewManager
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            setItemViewCacheSize(20)
            val dividerItemDecoration = DividerItemDecoration(
                this@VehicleRoutesActivity,
                DividerItemDecoration.VERTICAL
            )
            dividerItemDecoration.setDrawable(getDrawable(R.drawable.divider_gray)!!)
            // setUpRecyclerView runs on every day change, so this guard stops dividers from
            // stacking up.
            if (itemDecorationCount == 0) addItemDecoration(dividerItemDecoration)
            setPadding(40, 0, 40, 0)

            adapter = viewAdapter

        }
    }

}
