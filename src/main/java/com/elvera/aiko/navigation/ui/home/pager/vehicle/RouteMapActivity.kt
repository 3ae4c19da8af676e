/*
 * Shows one recorded vehicle trip as a map route with start and end markers, a speed-and-altitude
 * line chart over elapsed time, and a summary panel. The track and vehicle arrive serialized in
 * the launching intent. The track goes to RouteMapViewModel, and every non-null emission of its
 * track LiveData redraws the map, the chart and the panel. The map fills arrPos asynchronously,
 * while chart taps map a speed entry's index onto arrPos, so the two lists must be built from the
 * same route rows in the same order.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.elvera.aiko.R
import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle
import java.util.ArrayList
import java.util.Locale

class RouteMapActivity : AppCompatActivity() {
    /**
     * Obtained through viewModels(), so the view model is scoped to this activity and outlives
     * configuration changes.
     */
    private val model: RouteMapViewModel by viewModels()
    val tagName = "RouteMapActivity: "

    lateinit var track: DeviceTrack
    lateinit var vehicle: Vehicle
    /**
     * Speed entries, rebuilt on each emission; the chart tap listener also searches this list to
     * find a route index.
     */
    private val lineentry = ArrayList<Entry>()
    private val lineentryAltitude = ArrayList<Entry>()
    /**
     * Assigned only inside the getMapAsync callback; the chart tap listener reads it, so taps
     * depend on that callback having run.
     */
    lateinit var googleMap: GoogleMap
    lateinit var polyline: PolylineOptions
    lateinit var context: Context
    private lateinit var fab: FloatingActionButton
    private lateinit var info: LinearLayout
    /**
     * Holds the single marker placed by a chart tap, so the next tap can remove it first.
     */
    private var currentMarker: Marker? = null
    /**
     * One LatLng per route row in row order, cleared and refilled on every map redraw.
     */
    var arrPos = mutableListOf<LatLng>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_map)
        context = this
        fab = findViewById(R.id.fabInfo)
        info = findViewById(R.id.info_route)
        // Toggles the info panel between VISIBLE and GONE, so a hidden panel takes no layout
        // space.
        fab.setOnClickListener {
            if (info.visibility == View.VISIBLE) {
                info.visibility = View.GONE
            } else {
                info.visibility = View.VISIBLE
            }
        }

        // Both casts are non-null, so the launching intent must carry both extras or onCreate
        // throws.
        track = intent.getSerializableExtra("track") as DeviceTrack
        vehicle = intent.getSerializableExtra("vehicle") as Vehicle
        // The observer below takes its track from model.track and overwrites the track field on
        // each emission.
        model.setTrack(track)

        supportActionBar?.title = "${vehicle.name} (${Utils.getRouteDateFormat(track.start_ts)})"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val mapViewLocation = findViewById<MapView>(R.id.route_map)
        // MapView needs its host's lifecycle events forwarded; here onCreate and onResume are both
        // forwarded during onCreate.
        mapViewLocation.onCreate(savedInstanceState)
        mapViewLocation.onResume()

        // Null emissions are ignored. addPointsOnMap returns before the map is ready, so the chart
        // can be filled before the route is drawn.
        model.track.observe(this, Observer { track ->
            track?.let {
                this.track = it
                addPointsOnMap()
                setLineChartData()
                checkInfo()
            }
        })
    }

    /**
     * Fields that are null are set to empty text, so a later emission does not leave values from
     * an earlier track on screen.
     */
    private fun checkInfo() {
        if (vehicle.plate != null) {
            findViewById<TextView>(R.id.plate).text = vehicle.plate
        } else {
            findViewById<TextView>(R.id.plate).text = ""
        }
        // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale; the pattern
        // comes from the format_float string resource.
        track.distance?.let {
            findViewById<TextView>(R.id.distance).text = "${String.format(
                Locale.ENGLISH,
                getString(R.string.format_float),
                Utils.getKilometers(track.distance)
            )} km"
        }
        val start = track.start_ts
        val end = track.end_ts
        // The total time is written only when both timestamps exist; otherwise the view keeps its
        // previous text.
        if (start != null && end != null) {
            findViewById<TextView>(R.id.total_time).text =
                Utils.getRouteTime(start, end)
        }
        if (track.track?.gps?.avg_speed !=null){
            findViewById<TextView>(R.id.average_speed).text = track.track?.gps?.avg_speed.toString()+" Km/h"
        } else {
            findViewById<TextView>(R.id.average_speed).text =""
        }
        if (track.track?.gps?.max_speed !=null){
            findViewById<TextView>(R.id.max_speed).text = track.track?.gps?.max_speed.toString()+" Km/h"
        } else {
            findViewById<TextView>(R.id.max_speed).text =""
        }

        if (track.drivername !=null){
            findViewById<TextView>(R.id.driver_name).text = track.drivername
        } else {
            findViewById<TextView>(R.id.driver_name).text = ""
        }

    }

    /**
     * Draws the route polyline and start and end markers, then fits the camera, all inside the
     * async map callback.
     */
    private fun addPointsOnMap() {
        Log.d(tagName, "Loading data on Map")
        findViewById<MapView>(R.id.route_map).getMapAsync {
            if (it != null) {
                googleMap = it

                // Removes the polyline, markers and points of any earlier draw before the route is
                // drawn again.
                googleMap.clear()
                arrPos.clear()

                googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.custom_map
                    )
                )

                try {
                    // A non-empty route is required because the first and last rows are read for
                    // the markers.
                    if (track.track?.route != null && track.track!!.route.size > 0) {
                        // Route rows: [0] timestamp, [1] latitude, [2] longitude
                        for (list in track.track!!.route) {
                            val pos = LatLng(
                                list[1].toDouble(), list[2].toDouble()
                            )
                            arrPos.add(pos)
                        }
                        polyline = PolylineOptions()
                        polyline.clickable(false)
                        polyline.color(ContextCompat.getColor(this, R.color.colorPrimary))
                        polyline.addAll(arrPos)
                        googleMap.addPolyline(polyline)

                        // The raw first and last rows are kept for their timestamps, which fill
                        // the marker snippets.
                        val start = track.track!!.route[0]
                        val end = track.track!!.route[track.track!!.route.size - 1]

                        val startM = MarkerOptions()
                        startM.position(arrPos[0])
                        startM.title(getString(R.string.start))
                        startM.snippet(
                            Utils.getRouteHourMinutes(start[0].toLong())
                        )
                        startM.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMap(this, "gray")))
                        // Google Maps shows only one info window at a time, so the end marker's
                        // window replaces this one.
                        googleMap.addMarker(startM).showInfoWindow()

                        val endM = MarkerOptions()
                        endM.position(arrPos[arrPos.size - 1])
                        endM.title(getString(R.string.end))
                        endM.snippet(
                            Utils.getRouteHourMinutes(end[0].toLong())
                        )
                        // The start marker is drawn gray, while the end marker takes the vehicle's
                        // colour.
                        endM.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMap(this, vehicle.color)))
                        googleMap.addMarker(endM).showInfoWindow()

                        // Fit the camera to the whole route once the map has loaded
                        googleMap.setOnMapLoadedCallback {
                            val builder = LatLngBounds.builder()
                            for (point in arrPos) {
                                builder.include(point)
                            }
                            val bounds = builder.build()

                            // The padding of 100 is in pixels. newLatLngBounds needs the map to
                            // have a size, which is why this waits for the load callback.
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    bounds,
                                    100
                                )
                            )
                        }
                    } else {
                        Log.d(tagName, "Track is null or empty")
                    }
                } catch (e: Exception) {
                    Log.e(tagName, e.toString())
                }
            }
        }
    }

    /**
     * The up arrow behaves like Back; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Builds speed and altitude series with the same x values, styles the chart and installs the
     * tap listener.
     */
    private fun setLineChartData() {
        try {
            if (track.track?.route != null && track.track!!.route.size > 0) {

                // Speed is column [3]; x is seconds since the track start
                lineentry.clear()
                // For example, a row stamped 90 seconds after start_ts becomes an entry at x =
                // 90f.
                for (list in track.track!!.route.iterator()) {
                    lineentry.add(
                        Entry(
                            (list[0].toLong() - track.start_ts).toFloat(),
                            list[3].toFloat()
                        )
                    )
                }

                // getString does not return null, so let always runs and the data set is created.
                val linedataset = getString(R.string.speed)?.let { LineDataSet(lineentry, it) }
                linedataset?.color = resources.getColor(R.color.green)
                linedataset?.setDrawValues(false)
                linedataset?.setDrawCircles(false)
                // Speed is plotted against the left axis and altitude against the right; the axis
                // label colours set below match the line colours.
                linedataset?.axisDependency = YAxis.AxisDependency.LEFT
                linedataset?.setDrawFilled(true)
                linedataset?.fillColor = resources.getColor(R.color.green)

                val data = LineData(linedataset)

                // Altitude is column [4]
                lineentryAltitude.clear()
                for (list in track.track!!.route.iterator()) {
                    lineentryAltitude.add(
                        Entry(
                            (list[0].toLong() - track.start_ts).toFloat(),
                            list[4].toFloat()
                        )
                    )
                }

                val linedataset2 = getString(R.string.altitude)?.let { LineDataSet(lineentryAltitude, it) }
                linedataset2?.color = resources.getColor(R.color.blue)
                linedataset2?.setDrawValues(false)
                linedataset2?.setDrawCircles(false)
                linedataset2?.axisDependency = YAxis.AxisDependency.RIGHT
                // Adds altitude as the second data set, after speed, in the same LineData.
                data.addDataSet(linedataset2)
                findViewById<LineChart>(R.id.lineChart).data = data

                findViewById<LineChart>(R.id.lineChart).setBackgroundColor(resources.getColor(R.color.white))
                // Animates both axes over 2000 ms each time new data is set.
                findViewById<LineChart>(R.id.lineChart).animateXY(2000, 2000)

                findViewById<LineChart>(R.id.lineChart).description.text = ""
                findViewById<LineChart>(R.id.lineChart).setPinchZoom(false)
                findViewById<LineChart>(R.id.lineChart).setDoubleTapToZoomEnabled(false)
                // Y scaling is turned off, leaving horizontal zoom only.
                findViewById<LineChart>(R.id.lineChart).setScaleYEnabled(false)


                findViewById<LineChart>(R.id.lineChart).axisLeft.textColor = resources.getColor(R.color.green)
                findViewById<LineChart>(R.id.lineChart).axisRight.textColor = resources.getColor(R.color.blue)

                findViewById<LineChart>(R.id.lineChart).axisRight.setDrawGridLines(false)

                val xAxis = findViewById<LineChart>(R.id.lineChart).xAxis

                xAxis.position = XAxis.XAxisPosition.BOTTOM
                // Asks for about six labels and a granularity of 1, so labels are never closer
                // than one unit; MyValueFormatter receives the track to build the label text.
                xAxis.labelCount = 6
                xAxis.granularity = 1f
                xAxis.isGranularityEnabled = true
                xAxis.valueFormatter = MyValueFormatter(track)

            }
        } catch (e: Exception) {
            Log.e(tagName, e.toString())
        }


        // The listener is installed even if building the data threw above.
        findViewById<LineChart>(R.id.lineChart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onNothingSelected() {}
            // Matches the tapped x against the speed entries in order and uses the index of the
            // first match as the route position. Tapping the altitude line also works, because
            // both series share x values. For example, if the third speed entry has x = 60, a tap
            // at 60 gives i = 2 and the marker goes at arrPos[2]. When timestamps repeat, the
            // earliest row wins.
            override fun onValueSelected(e: Entry, h: Highlight?) {
                val valueX = e.x
                currentMarker?.let {
                    it.remove()
                }
                // Speed entries share their index with the route positions
                var i = 0
                for (l in lineentry.iterator()) {
                    if (valueX == l.x) {
                        val options = MarkerOptions()
                        // Relies on arrPos having been filled by the map callback with one point
                        // per speed entry.
                        options.position(arrPos[i])
                        // The speed is truncated, not rounded, so 47.8 shows as "47 km/h".
                        options.title(l.y.toInt().toString() + " km/h")
                        options.icon(BitmapDescriptorFactory.fromBitmap(Utils.vectorToBitMap(context, "green")))
                        currentMarker = googleMap.addMarker(options)
                        currentMarker?.showInfoWindow()
                        break
                    }
                    i++
                }
            }
        })
    }


}
