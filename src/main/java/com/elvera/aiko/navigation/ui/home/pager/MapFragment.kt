/*
 * Shows the host activity's vehicles as clustered markers on a MapView and as a pie chart of
 * moving versus stopped vehicles. Vehicle, group and context data arrive through LiveData on the
 * activity-scoped HomeViewModel. Each accepted vehicle emission is deduplicated, turned into
 * cluster items, optionally fitted into the camera, and counted for the chart. While the fragment
 * is resumed, a main-thread Handler asks the model to refresh every ten seconds. A one-second
 * CountDownTimer gates how often emissions are applied. The map arrives asynchronously in initMap,
 * so updateMap does nothing until both googleMap and clusterManager exist.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.elvera.aiko.R
import com.elvera.aiko.adapters.CustomInfoWindowAdapter
import com.elvera.aiko.adapters.MyClusterRenderer
import com.elvera.aiko.adapters.VehiclesAdapterMainMapInfoWindow
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.navigation.ui.home.pager.vehicle.VehicleDetailActivity
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle

@Suppress("LABEL_NAME_CLASH")
class MapFragment : Fragment() {

    /**
     * Tag prefix passed to Log.d.
     */
    private val tagName = "MapFragment: "

    /**
     * Scoped to the host activity, so this fragment shares the same HomeViewModel instance with
     * the activity.
     */
    private val model: HomeViewModel by activityViewModels()

    /**
     * Assigned only inside the getMapAsync callback; originPos and zoom hold the camera target and
     * zoom the map reports at that moment.
     */
    internal lateinit var googleMap: GoogleMap
    internal lateinit var originPos: LatLng
    internal var zoom = 1f

    /**
     * Filled from model.context; initMap and showInfoWindowCluster read it, so it must arrive
     * before the map is ready or a cluster is tapped.
     */
    internal lateinit var c: Context

    /**
     * Latest deduplicated vehicle list; readers check isInitialized because it stays unset until
     * the first vehicle emission passes the gate.
     */
    internal lateinit var vehicleList: List<Vehicle>
    private lateinit var groups: List<Group>
    private var allVehicleList: List<Vehicle>? = null
    internal lateinit var fab: FloatingActionButton

    /**
     * Asks the model to refresh, then reschedules itself ten seconds later, so it loops until
     * onPause removes it.
     */
    private val updateVehicleList = object : Runnable {
        override fun run() {
            model.setRefresh(true)
            mainHandler.postDelayed(this, 10000L)
        }
    }

    /**
     * Last tapped marker item, handed to MyClusterRenderer when it is built and reset to null on a
     * plain map tap.
     */
    internal var clickedClusterItem: MyItem? = null
    /**
     * Adapts a Vehicle to ClusterItem; the position is fixed at construction, so a moved vehicle
     * needs a new item.
     */
    inner class MyItem (lat: Double, lng: Double, private val title: String, private var snippet: String?, val vehicle: Vehicle) :
        ClusterItem {
        private val position: LatLng = LatLng(lat, lng)
        override fun getPosition(): LatLng {
            return position
        }
        override fun getTitle(): String {
            return title
        }
        override fun getSnippet(): String? {
            return snippet
        }
    }
    internal lateinit var clusterManager: ClusterManager<MyItem>
    private lateinit var layout: View
    private lateinit var mapLayout: FrameLayout
    private var container: ViewGroup? = null
    private lateinit var mainHandler: Handler
    /**
     * One-shot one-second timer whose finish reopens the update gate closed by the vehicles
     * observer.
     */
    private val timer = object : CountDownTimer(1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }
        override fun onFinish() {
            chekUpdateMap = true
        }
    }
    /**
     * Scratch list of vehicle positions; it is cleared before each refill and read later inside
     * the map-loaded callback.
     */
    private var arrPos: MutableList<LatLng> = ArrayList()
    /**
     * True while the camera should still be fitted to the vehicles; set again by the model's
     * mapFirstTime signal.
     */
    private var firstTime = true
    private var chekUpdateMap = true
    /**
     * Lets only the first chart draw use the long animation.
     */
    private var firstTimePieChart = true
    internal lateinit var myClusterRenderer: MyClusterRenderer

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: VehiclesAdapterMainMapInfoWindow
    private lateinit var viewManager: RecyclerView.LayoutManager
    
    /**
     * The MapView does not follow the fragment lifecycle by itself, so onCreate and onResume are
     * forwarded here, and onResume, onPause and onDestroy in the matching callbacks. Observers are
     * bound to the view lifecycle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mapLayout = requireView().findViewById(R.id.map_layout)
        mainHandler = Handler(Looper.getMainLooper())
        fab = requireView().findViewById(R.id.fab)
        // The popup switches the map type and touches googleMap, so the button stays hidden until
        // initMap makes it visible.
        fab.setOnClickListener { v ->
            val popup = PopupMenu(requireContext(), fab)
            popup.menuInflater.inflate(R.menu.map_menu, popup.menu)
            popup.setOnMenuItemClickListener{ item ->
                when (item.itemId) {
                    R.id.normal -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    R.id.hybrid -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                    R.id.satelite -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
                }
                true
            }
            popup.show()
        }
        fab.visibility = View.GONE
        requireView().findViewById<MapView>(R.id.map).onCreate(savedInstanceState)
        requireView().findViewById<MapView>(R.id.map).onResume()

        // A true value re-arms camera fitting and is immediately reset to false in the model, so
        // each signal causes at most one fit.
        model.mapFirstTime.observe(viewLifecycleOwner, Observer { it ->
            it?.let {
                if (it) {
                    firstTime = it
                    model.setMapFirstTime(false)
                }
            }
        })

        // Emissions are applied only while the gate is open. Example: emissions at 0 ms and 400
        // ms; the first is applied and starts the timer, the second is dropped, and the gate
        // reopens at about 1000 ms.
        model.vehicles.observe(viewLifecycleOwner, Observer { it ->
            it?.let {
                if(chekUpdateMap) {
                    chekUpdateMap = false
                    vehicleList = it as MutableList<Vehicle>
                    // Deduplicating first keeps both the markers and the chart counts from
                    // counting a vehicle twice.
                    filterRepeatedVehicles()
                    updateMap()
                    updatePieChart()
                    timer.start()
                }
            }
        })

        model.context.observe(viewLifecycleOwner, Observer { it ->
            it?.let { c = it }
        })

        model.groups.observe(viewLifecycleOwner, Observer { it ->
            it?.let {
                groups = it as MutableList<Group>

            }
        })

        // Called after the observers are registered, so vehicles already delivered can be added
        // once the map is ready.
        initMap()
    }

    override fun onResume() {
        super.onResume()
        model.setToolbarFilter(false)
        model.setToolbarRefresh(false)
        // Posting without delay triggers a refresh at once, followed by one every ten seconds.
        mainHandler.post(updateVehicleList)
        requireView().findViewById<MapView>(R.id.map).onResume()
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh loop and hides the cluster list, so neither survives into the paused
        // state.
        mainHandler.removeCallbacks(updateVehicleList)
        val layoutCluster = requireView().findViewById<LinearLayout>(R.id.layout_cluster)
        layoutCluster.visibility = View.GONE
        requireView().findViewById<MapView>(R.id.map).onPause()
    }

    override fun onDestroyView() {
        // The MapView is destroyed before super, while requireView still returns the view.
        requireView().findViewById<MapView>(R.id.map).onDestroy()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        layout = inflater.inflate(R.layout.fragment_map, container, false)
        this.container = container
        return layout
    }

    /**
     * Keeps the first vehicle for each vid and preserves order. Example: vids 7, 3, 7 give 7, 3.
     */
    private fun filterRepeatedVehicles() {
        val seen = HashSet<Any>()
        val filtered = ArrayList<Vehicle>()
        for (obj in vehicleList) {
            if (seen.add(obj.vid)) {
                filtered.add(obj)
            }
        }
        vehicleList = filtered.toMutableList()
    }

    /**
     * Everything that needs the map is set up in the async callback: camera capture, cluster
     * manager, renderer, click listeners, initial items, style and first centering.
     */
    private fun initMap() {
        Log.d(tagName, "Loading data on Map")
        requireView().findViewById<MapView>(R.id.map).getMapAsync { map ->
            if (map != null) {
                googleMap = map
                originPos = googleMap.cameraPosition.target
                zoom = googleMap.cameraPosition.zoom
                googleMap.clear()
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(originPos, zoom))

                clusterManager = ClusterManager(requireActivity(), googleMap)
                clusterManager.clearItems()
                fab.visibility = View.VISIBLE
                // This second instance replaces the one just created; only it becomes the
                // camera-idle listener and gets the renderer.
                clusterManager = ClusterManager(requireActivity(), googleMap)
                // Camera-idle events let the cluster manager regroup markers after zooming or
                // panning.
                googleMap.setOnCameraIdleListener(clusterManager)
                myClusterRenderer =
                    MyClusterRenderer(c, googleMap, clusterManager, clickedClusterItem)
                clusterManager.renderer = myClusterRenderer
                val mapSettings = googleMap.uiSettings
                mapSettings.isMapToolbarEnabled = false

                // Opens the vehicle detail screen with the Vehicle as an extra. Returning true
                // consumes the click, so the map's default marker handling is skipped.
                clusterManager.setOnClusterItemClickListener { item ->
                    clickedClusterItem = item
                    Log.d("marker", item.title+ "estoy en el click")

                    val vehicleDetailactivity =Intent(requireActivity(),
                        VehicleDetailActivity::class.java)
                    vehicleDetailactivity.putExtra("vehicle", item.vehicle)
                    requireActivity().startActivity(vehicleDetailactivity)
                    true
                }

                // Shows the list of the cluster's vehicles; returning false leaves the click to
                // default handling.
                clusterManager.setOnClusterClickListener { item ->
                    Log.d("marker", "estoy en el click agrupado")
                    showInfoWindowCluster(item)
                    false
                }

                // A tap on empty map clears the selection and closes the cluster list.
                googleMap.setOnMapClickListener {
                    clickedClusterItem = null
                    val layoutCluster = requireView().findViewById<LinearLayout>(R.id.layout_cluster)
                    layoutCluster.visibility = View.GONE
                }

                // Hide the cluster list when the user starts moving the camera by gesture
                googleMap.setOnCameraMoveStartedListener { reason ->
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        val layoutCluster = requireView().findViewById<LinearLayout>(R.id.layout_cluster)
                        layoutCluster.visibility = View.GONE
                    }
                }

                // Adds any vehicles that arrived before the map, applies the raw JSON style, then
                // fits the camera whether or not firstTime is set.
                addItemsToCluster()
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.custom_map))
                centerMapFirstTime()
            }
        }
    }

    /**
     * Builds a new adapter from the cluster's vehicles on each call. The RecyclerView persists, so
     * the divider is added only when none exists yet.
     */
    internal fun showInfoWindowCluster(item: Cluster<MyItem>) {
        val listTemp = ArrayList<Vehicle>()
        item.items.forEach { vehicle -> listTemp.add(vehicle.vehicle) }
        recyclerView = requireView().findViewById(R.id.rv_cluster_info_vehicles)

        // use a linear layout manager
        viewManager = LinearLayoutManager(c)
        viewAdapter = VehiclesAdapterMainMapInfoWindow(requireActivity(),c, listTemp)

        recyclerView.apply {
            setLayoutManager(viewManager)
            val divider = DividerItemDecoration(c, DividerItemDecoration.VERTICAL)
            divider.setDrawable(AppCompatResources.getDrawable(c,
                R.drawable.divider_gray
            )!!)
            if (itemDecorationCount == 0) {
                addItemDecoration(divider)
            }
            setPadding(40,0,40,0)
            adapter = viewAdapter
        }

        val layoutCluster = requireView().findViewById<LinearLayout>(R.id.layout_cluster)
        // The panel's top is placed at one third of the map height. Example: a 900 px tall map
        // puts it at y = 300.
        layoutCluster.y = (requireView().findViewById<MapView>(R.id.map).height).toFloat() / 3
        layoutCluster.visibility = View.VISIBLE
    }

    /**
     * Does nothing until initMap has run. The items are rebuilt from scratch, cluster() forces a
     * re-render, and the camera is fitted only while firstTime is set.
     */
    private fun updateMap() {
        if (this::googleMap.isInitialized && this::clusterManager.isInitialized) {
            clusterManager.clearItems()
            addItemsToCluster()
            clusterManager.cluster()
            clusterManager.setAnimation(false)
            centerMap()
        }
    }

    /**
     * Counts vehicles with intrack as running and all others as stopped. A slice is added only for
     * a nonzero count, so an empty list yields no slices. Example: 5 vehicles with 3 in track give
     * a green 3 slice and a red 2 slice.
     */
    private fun updatePieChart() {
        val pieChart: PieChart = requireView().findViewById(R.id.pieChart)
        if (firstTimePieChart) {
            pieChart.animateY(1400, Easing.EaseInOutQuad)
            firstTimePieChart = false
        } else
            pieChart.animateY(0, Easing.EaseInOutQuad)
        pieChart.setUsePercentValues(false)
        val description = pieChart.description
        description.setText("")
        // The hole is turned on again further down, and that later setting is the one that
        // applies.
        pieChart.isDrawHoleEnabled = false
        pieChart.setTouchEnabled(false)
        pieChart.setDrawEntryLabels(false)
        pieChart.isRotationEnabled = false
        pieChart.setDrawEntryLabels(false)
        val l = pieChart.legend
        l.isEnabled = false
        val yValues: MutableList<PieEntry> = ArrayList()
        var running = 0
        var stopped = 0
        if (this::vehicleList.isInitialized && vehicleList.size > 0) {
            vehicleList.forEach{ v ->
                if (v.intrack)
                    running++
                else
                    stopped++
            }
        }
        val colors: ArrayList<Int> = ArrayList()

        if (running > 0) {
            // The string resource id goes in as the entry's data object, not its label; entry
            // labels are disabled anyway.
            yValues.add(PieEntry(running.toFloat(), R.string.in_route))
            colors.add(Color.parseColor(getString(R.color.colorGreenAiko)))
        }
        if (stopped > 0) {
            yValues.add(PieEntry(stopped.toFloat(), R.string.stopped))
            colors.add(Color.parseColor(getString(R.color.red_stoped)))
        }
        pieChart.setExtraOffsets(1f, 1f, 1f, 1f)
        val dataSet = PieDataSet(yValues, "")
        val data = PieData(dataSet)
        dataSet.sliceSpace = 3f
        dataSet.colors = colors
        pieChart.data = data
        data.setValueTextSize(13f)
        // Shows slice values as whole numbers, so 3.0 is drawn as 3.
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })
        pieChart.holeRadius = 50f
        pieChart.transparentCircleRadius = 53f
        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.TRANSPARENT)
        pieChart.invalidate()
    }

    /**
     * Fits the camera only while firstTime is set. The fit waits for the map-loaded callback and
     * pads the bounds by 100 px, while firstTime is cleared at once, before the callback runs.
     */
    private fun centerMap() {
        if (firstTime && this::vehicleList.isInitialized) {
            if (vehicleList.size > 0) {
                arrPos.clear()
                for (i in vehicleList.indices) {
                    val lat: Double = vehicleList[i].pos[0]
                    val lon: Double = vehicleList[i].pos[1]

                    arrPos.add(LatLng(lat, lon))
                }
                googleMap.setOnMapLoadedCallback {
                    val builder = LatLngBounds.builder()
                    arrPos.forEach { builder.include(it) }
                    val mybound = builder.build()
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mybound, 100))
                }
                firstTime = false
            }
        }
    }

    /**
     * Needs clusterManager to be set; it is only called from initMap and updateMap after that.
     * Example: speed 42 gives a title of the vehicle name, a line break and "42 km/h"; the snippet
     * is "mov" only for vehicles in track.
     */
    internal fun addItemsToCluster() {
        if (this::vehicleList.isInitialized) {
            if (vehicleList.size > 0) {
                vehicleList.forEach{ v ->
                    val textSnippet = if (v.intrack) "mov" else ""
                    val textTitle = Utils.getVehicleName(v.name, v.plate)+"\n"+v.speed+" km/h"
                    val offsetItem = MyItem(v.pos[0], v.pos[1], textTitle, textSnippet, v)
                    clusterManager.addItem(offsetItem)
                }
            }
        }
    }

    /**
     * Sets the marker info-window adapter and opens details for the first vehicle whose stored
     * coordinates exactly equal the clicked item's position; the thereIs flag stops a second match
     * from launching another screen.
     */
    private fun addClusterInfoWindowListener() {
        clusterManager.markerCollection.setInfoWindowAdapter(CustomInfoWindowAdapter(c))
        clusterManager.setOnClusterItemInfoWindowClickListener(object :
            ClusterManager.OnClusterItemInfoWindowClickListener<MyItem?> {
            override fun onClusterItemInfoWindowClick(item: MyItem?) {
                val p = item!!.position
                var thereIs = false

                if (this@MapFragment::vehicleList.isInitialized) {
                    if (vehicleList.size > 0) {
                        vehicleList.forEach{ vehicle ->
                            if (vehicle.pos[0] == p.latitude && vehicle.pos[1] == p.longitude && !thereIs) {
                                thereIs = true
                                val vehicleDetailactivity =Intent(requireActivity(),
                                    VehicleDetailActivity::class.java)
                                vehicleDetailactivity.putExtra("vehicle", vehicle)
                                requireActivity().startActivity(vehicleDetailactivity)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Fits the camera exactly as centerMap does but ignores firstTime; it is used once when the
     * map becomes ready and then clears firstTime.
     */
    internal fun centerMapFirstTime() {
        if (this::vehicleList.isInitialized) {
            if (vehicleList.size > 0) {

                arrPos.clear()
                for (i in vehicleList.indices) {
                    val lat: Double = vehicleList[i].pos[0]
                    val lon: Double = vehicleList[i].pos[1]

                    arrPos.add(LatLng(lat, lon))
                }
                googleMap.setOnMapLoadedCallback {
                    val builder = LatLngBounds.builder()
                    arrPos.forEach { builder.include(it) }
                    val mybound = builder.build()
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mybound, 100))
                }
                firstTime = false
            }
        }
    }
}
