/*
 * Lists a vehicle's recorded tracks, one row each with start date, distance in kilometres,
 * duration and driver name. Tapping a row opens RouteMapActivity with that track and the vehicle
 * the adapter was built for. Rows are filled only in onBindViewHolder, from the tracks list held
 * by reference.
 */
package com.elvera.aiko.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.pager.vehicle.RouteMapActivity
import com.elvera.aiko.utils.DeviceTrack
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle
import java.util.Locale

class RoutesAdapter(
    private val activity: Activity,
    private val context: Context,
    private var tracks: MutableList<DeviceTrack>,
    private val vehicle: Vehicle
) : RecyclerView.Adapter<RoutesAdapter.RoutesHolder>() {

    private var routesHolder: RoutesHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoutesHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.route_recyclerview, parent, false)
        routesHolder = RoutesHolder(view)
        return routesHolder!!
    }

    override fun onBindViewHolder(holder: RoutesHolder, position: Int) {
        // The track is read once, so the click listener below sends this row's track, not whatever
        // the list holds later.
        val track = tracks[position]
        holder.routeDate.text = Utils.getRouteListDateFormat(track.start_ts)
        // The distance goes through Utils.getKilometers and the format_float pattern, with " km"
        // appended. Locale.ENGLISH keeps a point as the decimal separator whatever the device
        // locale.
        holder.routeDistance.text =
            String.format(
                Locale.ENGLISH,
                activity.getString(R.string.format_float),
                Utils.getKilometers(track.distance)
            ) + " km"
        // The duration text comes from both the start and end timestamps of the track.
        holder.routeTime.text =
            Utils.getRouteTime(track.start_ts, track.end_ts)
        holder.routeDriver.text = track.drivername
        // RouteMapActivity receives the extras under the keys "track" and "vehicle", both
        // Serializable.
        holder.routeItem.setOnClickListener {
            // The intent is built with the context, but the activity is the one that starts it.
            val intent = Intent(context, RouteMapActivity::class.java)
            intent.putExtra("track", track)
            intent.putExtra("vehicle", vehicle)
            activity.startActivity(
                intent
            )
        }

    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    class RoutesHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var routeDate: TextView = vista.findViewById(R.id.route_date)
        var routeDistance: TextView = vista.findViewById(R.id.route_distance)
        var routeItem: LinearLayout = vista.findViewById(R.id.route_item)
        var routeTime: TextView = vista.findViewById(R.id.route_time)
        var routeDriver: TextView = vista.findViewById(R.id.route_driver)

    }
}
