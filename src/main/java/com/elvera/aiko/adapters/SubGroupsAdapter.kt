/*
 * Renders a list of groups as RecyclerView rows, each showing a color swatch, a name, a count of
 * unique vehicles and a visibility checkbox. A row with child groups gets a nested instance of the
 * same adapter inside a collapsible area, so the tree is drawn recursively. Checkbox clicks write
 * the visible flag onto the Group and onto its matching entry in the GroupComplete list. They then
 * call setMapFirstTime(true) on HomeViewModel and pass the whole list to setGroupsComplete. A
 * parent's toggle reaches its direct children through the nested adapter's updateData.
 */
package com.elvera.aiko.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.GroupComplete
import com.elvera.aiko.utils.Utils
import com.elvera.aiko.utils.Vehicle

class SubGroupsAdapter(
    private val model: HomeViewModel,
    private val context: Context,
    private var subGroups: List<Group>,
    private val groups: List<GroupComplete>
) : RecyclerView.Adapter<SubGroupsAdapter.SubGroupHolder>() {
    /**
     * Starts as the same list as groups and is what nested adapters receive as their groups, so
     * reassigning it before binding changes which list child rows update and publish.
     */
    var filteredItems : List<GroupComplete> = groups
    /**
     * Keeps only the most recently created holder; binding always works on the holder passed to
     * onBindViewHolder.
     */
    private var subGroupHolder: SubGroupHolder? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubGroupHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.group_vehicle_recyclerview, parent, false)

        subGroupHolder = SubGroupHolder(view)
        return subGroupHolder!!
    }

    override fun onBindViewHolder(holder: SubGroupHolder, position: Int) {
        val sub = subGroups[position]
        // Assigned only in the branch for groups with children, which is also the only branch
        // whose listener reads it, so it is set before any click can use it; each bind creates a
        // fresh nested adapter that the listener captures.
        lateinit var subGroupAdapter: SubGroupsAdapter

        var vehiclesPlus = arrayListOf<Vehicle>()
        holder.groupColor.background = Utils.getBackgrounColor(
            holder.groupColor.background,
            context,
            sub.color
        )


        var totalUniques = 0

        // Vehicles are counted once per vid
        if (sub.vehicles != null && sub.vehicles!!.isNotEmpty()){
            // Overwrites the group's own list with the deduplicated one, so the change outlives
            // this row; for example, vids 1, 1, 2 become 1, 2 and the count starts at 2, while a
            // null or empty list leaves it at 0.
            sub.vehicles = sub.vehicles!!.distinctBy { it.vid }.toMutableList()
            totalUniques = sub.vehicles!!.size
        }

        if (sub.subgroups != null && sub.subgroups!!.isNotEmpty()) {
            holder.imgArrow.visibility = View.VISIBLE
            holder.vehicleRecycler.layoutManager =
                LinearLayoutManager(context)
            subGroupAdapter = SubGroupsAdapter(model, context, sub.subgroups!!,filteredItems)
            holder.vehicleRecycler.adapter = subGroupAdapter
            holder.vehicleRecycler.setHasFixedSize(true)
            holder.vehicleRecycler.setItemViewCacheSize(20)
            holder.vehicleRecycler.isNestedScrollingEnabled = false


            // Only direct children are gathered, so vehicles held solely by grandchildren are not
            // counted in this row's total.
            sub.subgroups!!.forEach {
                if (it.vehicles != null && it.vehicles!!.isNotEmpty()) {
                    it.vehicles!!.forEach { vehicle ->
                        vehiclesPlus.add(vehicle)
                    }
                }
            }
            // Deduplicates across the direct child groups and against this group's own vehicles.
            // For example, own vids 1,2 and children holding 2,3 and 3,4 give 2 + 2 = 4.
            vehiclesPlus = vehiclesPlus.distinctBy { it.vid }.toMutableList() as ArrayList<Vehicle>
            // When the group's own list is null, the elvis fallback counts every deduplicated
            // child vehicle; an empty list counts them all too, since none is true on an empty
            // list.
            totalUniques += vehiclesPlus.count { v -> sub.vehicles?.none { it.vid == v.vid } ?: true }

            // Toggles on the current visibility of the expandable area, and the arrow drawable
            // follows the new state.
            holder.touchLayout.setOnClickListener {
                if (holder.expandableLayout.visibility == View.VISIBLE) {
                    holder.expandableLayout.visibility = View.GONE
                    holder.imgArrow.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_arrow_down
                    )
                } else {
                    holder.expandableLayout.visibility = View.VISIBLE
                    holder.imgArrow.background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_arrow_up
                        )
                }
            }

            holder.checkBox.setOnClickListener {
                model.setMapFirstTime(true)
                if (holder.checkBox.isChecked) {

                    sub.visible = true
                    // Finds the GroupComplete whose gid equals this group's parent_id, then the
                    // child with this group's gid, so the copy in the published list mirrors
                    // sub.visible.
                    groups.forEach { complete ->
                        if (complete.gid == sub.parent_id) {
                            complete.subgroups.forEach { group ->
                                if (group.gid == sub.gid) {
                                    group.visible = true
                                }
                            }
                        }
                    }

                    // Sets the same flag on every direct child and rebinds them, so their
                    // checkboxes follow; deeper levels keep their own flags.
                    subGroupAdapter.updateData(true)
                    model.setGroupsComplete(groups)
                } else {
                    sub.visible = false
                    groups.forEach { complete ->
                        if (complete.gid == sub.parent_id) {
                            complete.subgroups.forEach { group ->
                                if (group.gid == sub.gid) {
                                    group.visible = false
                                }
                            }
                        }
                    }
                    subGroupAdapter.updateData(false)
                    model.setGroupsComplete(groups)
                }
            }
        } else {
            holder.imgArrow.visibility = View.INVISIBLE
            holder.expandableLayout.visibility = View.GONE
            holder.touchLayout.setOnClickListener(null)
            // A leaf matches its GroupComplete by its own gid instead of by parent_id.
            holder.checkBox.setOnClickListener {
                model.setMapFirstTime(true)
                sub.visible = holder.checkBox.isChecked

                groups.forEach { complete->
                    if (complete.gid == sub.gid){
                        complete.visible = holder.checkBox.isChecked
                    }
                }

                model.setGroupsComplete(groups)
            }
        }
        holder.groupName.text = sub.name
        holder.vehicleCount.text = "$totalUniques ${context.getString(R.string.radio_vehicle)}"
        // Runs after the listeners are attached, but setting isChecked in code does not fire an
        // OnClickListener, so binding publishes nothing to the model.
        holder.checkBox.isChecked = sub.visible

        // The divider is hidden only under the last row.
        if (subGroups.size - 1 == position) {
            holder.division.visibility = View.GONE
        } else {
            holder.division.visibility = View.VISIBLE
        }
    }

    /**
     * Sets visible on every group this adapter shows and rebinds all rows; it does not publish to
     * the model, which the calling listener does right afterwards.
     */
    fun updateData(visible: Boolean) {
        subGroups.forEach {
            it.visible = visible
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = subGroups.size

    class SubGroupHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var groupColor: ImageView = vista.findViewById(R.id.image_color)
        var groupName: TextView = vista.findViewById(R.id.vehicle_name)
        var vehicleCount: TextView = vista.findViewById(R.id.driver_name)
        var checkBox: CheckBox = vista.findViewById(R.id.checkbox)
        var imgArrow: ImageView = vista.findViewById(R.id.imgDataArrow)
        var vehicleRecycler: RecyclerView = vista.findViewById(R.id.group_vehicles_view2)
        var touchLayout: ConstraintLayout = vista.findViewById(R.id.title_layout2)
        var expandableLayout: ConstraintLayout = vista.findViewById(R.id.expandableLayout2)
        var division: View = vista.findViewById(R.id.divisionView)
    }
}
