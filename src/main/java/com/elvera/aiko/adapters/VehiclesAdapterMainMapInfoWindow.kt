/*
 * Shows a fixed list of vehicles, with no search, in rows inflated from
 * map_cluster_infor_vehicles, and a tap on a row opens VehicleDetailActivity for that vehicle.
 * Binding follows the same rules as VehiclesAdapter, but reads the constructor's list directly and
 * gives no way to replace it.
 */
package com.elvera.aiko.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.pager.vehicle.VehicleDetailActivity
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle

import kotlinx.android.synthetic.main.map_cluster_infor_vehicles.view.*

class VehiclesAdapterMainMapInfoWindow(private val activity: Activity,
                                       private val context: Context,
                                       private var vehicles: MutableList<Vehicle>)
    : RecyclerView.Adapter<VehiclesAdapterMainMapInfoWindow.VehicleHolder>() {

    private var vehicleHolder: VehiclesAdapterMainMapInfoWindow.VehicleHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleHolder {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        val vista = LayoutInflater.from(parent.context).inflate(R.layout.map_cluster_infor_vehicles, parent, false)
        vehicleHolder = VehicleHolder(vista)
        return vehicleHolder!!
    }

    override fun onBindViewHolder(holder: VehicleHolder, position: Int) {
        // With no filter, positions map straight onto the constructor's list.
        val vehicle = vehicles[position]
        holder.vehicleName.setText(Utils.getVehicleName(vehicle.name, vehicle.plate))
        holder.vehicleColor.setBackground(Utils.getDrawableFromString(context, vehicle.color))
        holder.vehicleDriver.setText(vehicle.drivername)
        // intrack true shows the play icon, otherwise the stop icon.
        if (vehicle.intrack){
            holder.vehicleState.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_play_arrow))
        } else {
            holder.vehicleState.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_stop))
        }
        // A single space as driver name means no driver is assigned
        if (vehicle.drivername.equals(" ")){
            holder.vehicleUser.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_person_light))
        } else {
            holder.vehicleUser.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_person))
        }
        // Set on every bind, so a recycled row always opens the vehicle it currently shows.
        holder.touchItem.setOnClickListener {
            val intent = Intent(context, VehicleDetailActivity::class.java)
            // The "vehicle" key must match the one VehicleDetailActivity reads.
            intent.putExtra("vehicle", vehicle)
            activity.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        // The count follows the list passed in, so a change to that list needs a notify call from
        // whoever holds it before the rows update.
        return vehicles.size
    }

    // Caches this layout's child views, which carry the same ids that VehiclesAdapter's rows use.
    class VehicleHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var vehicleColor: ImageView = vista.vehicle_color
        var vehicleUser: ImageView = vista.driver
        var vehicleState: ImageView = vista.state
        var vehicleName: TextView = vista.vehicle_name
        var vehicleDriver: TextView = vista.vehicle_driver
        var touchItem: ConstraintLayout = vista.vehicle_item
    }
}
