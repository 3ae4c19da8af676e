/*
 * Shows a searchable list of vehicles in a RecyclerView, and a tap on a row opens
 * VehicleDetailActivity with that vehicle. The adapter keeps two lists: vehicles holds the full
 * data and filteredItems holds what is on screen. The Filter builds a new subset from vehicles off
 * the main thread, and publishResults swaps it into filteredItems. updateData replaces both lists
 * at once, so it also clears any active search.
 */
package com.elvera.aiko.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.pager.vehicle.VehicleDetailActivity
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle

import java.util.ArrayList

import kotlinx.android.synthetic.main.vehicle_recyclerview.view.*

class VehiclesAdapter(private val activity: Activity,
                      private val context: Context,
                      private var vehicles: MutableList<Vehicle>)
    : RecyclerView.Adapter<VehiclesAdapter.VehicleHolder>(), Filterable {

    private var vehicleHolder: VehicleHolder? = null

    // Starts as the same list object as vehicles, so until a filter or updateData replaces it, a
    // change to one list shows in both.
    var filteredItems: MutableList<Vehicle> = vehicles

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleHolder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself, and
        // attaching it here as well would make the row be added twice.
        val vista = LayoutInflater.from(parent.context).inflate(R.layout.vehicle_recyclerview, parent, false)
        vehicleHolder = VehicleHolder(vista)
        return vehicleHolder!!
    }

    override fun onBindViewHolder(holder: VehicleHolder, position: Int) {
        // Positions index filteredItems, not vehicles, to match getItemCount.
        val vehicle = filteredItems[position]
        holder.vehicleName.setText(Utils.getVehicleName(vehicle.name, vehicle.plate))
        holder.vehicleColor.setBackground(Utils.getDrawableFromString(context, vehicle.color))
        holder.vehicleDriver.setText(vehicle.drivername)
        // intrack chooses the play icon when true and the stop icon when false.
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
        // The listener is set again on every bind, so a recycled row opens the vehicle now bound
        // to it, not one shown there earlier.
        holder.touchItem.setOnClickListener {
            val intent = Intent(context, VehicleDetailActivity::class.java)
            // This putExtra overload only compiles if Vehicle is Parcelable or Serializable, and
            // VehicleDetailActivity must read the extra under the same "vehicle" key.
            intent.putExtra("vehicle", vehicle)
            activity.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        // Counts the visible subset, so an empty search result shows no rows.
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            // Keeps vehicles whose name, plate or driver name contains the query, ignoring case
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString().toLowerCase()
                // Built apart from filteredItems, which binding reads on the main thread;
                // publishResults swaps it in there.
                val filtered: MutableList<Vehicle>
                if (charString.isEmpty()) {
                    // An empty query hands back the vehicles list itself, not a copy, so
                    // filteredItems and vehicles become the same object again.
                    filtered = vehicles
                } else {
                    val filteredList = ArrayList<Vehicle>()
                    for (vehicle in vehicles) {
                        // For example, the query "AB" becomes "ab" and matches the plate "AB-123",
                        // because both sides are lowercased before contains is called.
                        if (vehicle.name.toLowerCase().contains(charString) || vehicle.plate.toLowerCase().contains(charString)
                            || vehicle.drivername.toLowerCase().contains(charString)) {
                            filteredList.add(vehicle)
                        }
                    }
                    filtered = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Replaces the visible list as a whole and redraws every row, since no per-item
                // change events are sent.
                filteredItems = filterResults?.values as MutableList<Vehicle>
                notifyDataSetChanged()
            }
        }
    }

    // Sets both lists to newList, so any search query in effect is dropped until the filter runs
    // again.
    fun updateData(newList: MutableList<Vehicle>) {
        vehicles = newList
        filteredItems = newList
        notifyDataSetChanged()
    }

    // Looks up the row's child views once when the holder is built, so later binds can reuse them.
    class VehicleHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var vehicleColor: ImageView = vista.vehicle_color
        var vehicleUser: ImageView = vista.driver
        var vehicleState: ImageView = vista.state
        var vehicleName: TextView = vista.vehicle_name
        var vehicleDriver: TextView = vista.vehicle_driver
        var touchItem: ConstraintLayout = vista.vehicle_item
    }
}
