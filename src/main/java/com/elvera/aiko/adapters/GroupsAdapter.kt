/*
 * Shows a list of groups, one row each with a color swatch, name, vehicle count and visibility
 * checkbox, plus an expandable nested list of subgroups driven by SubGroupsAdapter when a group
 * has any. Rows are read from filteredItems, which the name filter swaps between the full list and
 * a matching subset. Both lists hold the same GroupComplete objects, so a checkbox toggle on a
 * filtered row changes the entry in the full groups list. Each toggle writes the visible flags,
 * calls setMapFirstTime(true) on the HomeViewModel and hands it the whole groups list, never just
 * the filtered one.
 */
package com.elvera.aiko.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.GroupComplete
import com.elvera.aiko.utils.Utils
import java.util.Locale

class GroupsAdapter(
    private val model: HomeViewModel,
    private val context: Context,
    private val groups: MutableList<GroupComplete>
) : RecyclerView.Adapter<GroupsAdapter.GroupHolder>(), Filterable {

    private var groupHolder: GroupHolder? = null
    /**
     * Starts as the very same list object as groups, not a copy; filtering only replaces this
     * reference and never edits groups itself.
     */
    var filteredItems: MutableList<GroupComplete> = groups

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.group_recyclerview, parent, false)
        groupHolder = GroupHolder(view)
        return groupHolder!!
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        lateinit var subgroupsAdapter: SubGroupsAdapter
        // The swatch background is rebuilt by Utils from the current background drawable and the
        // group's color value.
        holder.groupColor.background =
            Utils.getBackgrounColor(
                holder.groupColor.background,
                context,
                filteredItems[position].color
            )
        holder.groupName.text = filteredItems[position].name
        // For example, a group with 3 vehicles shows "3 " followed by the radio_vehicle string
        // resource.
        holder.vehicleCount.text =
            filteredItems[position].numVehicles.toString() + " " + context.getString(R.string.radio_vehicle)

        holder.checkBox.isChecked = filteredItems[position].visible

        // Only groups with at least one subgroup get the arrow, nested list and expand toggle;
        // holders are recycled, so the else branch must undo all of them.
        if (filteredItems[position].subgroups.size > 0) {
            holder.imgArrow.visibility = View.VISIBLE
            holder.vehicleRecycler.layoutManager = LinearLayoutManager(context)
            // The nested adapter also receives filteredItems, so it sees the same group objects
            // this adapter shows.
            subgroupsAdapter = SubGroupsAdapter(model, context, filteredItems[position].subgroups, filteredItems)
            holder.vehicleRecycler.adapter = subgroupsAdapter
            holder.vehicleRecycler.setHasFixedSize(true)
            holder.vehicleRecycler.setItemViewCacheSize(20)
            // Turning off nested scrolling lets the inner list move with the outer one instead of
            // scrolling on its own.
            holder.vehicleRecycler.isNestedScrollingEnabled = false

            // Expansion state lives only in the view's visibility: a tap switches expandableLayout
            // between VISIBLE and GONE and swaps the arrow icon to match.
            holder.touchLayout.setOnClickListener {
                if (holder.expandableLayout.visibility == View.VISIBLE) {
                    holder.expandableLayout.visibility = View.GONE
                    holder.imgArrow.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_arrow_down
                    )
                } else {
                    holder.expandableLayout.visibility = View.VISIBLE
                    holder.imgArrow.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_arrow_up
                    )
                }
            }

            // Checking or unchecking a group applies the same visibility to all of its subgroups
            holder.checkBox.setOnClickListener {
                // The cascade reaches two levels below the group (subgroups and their subgroups);
                // anything deeper keeps its old flag. The nested adapter is refreshed before the
                // model gets the updated list.
                model.setMapFirstTime(true)
                if (holder.checkBox.isChecked) {
                    filteredItems[position].visible = true
                    for (subGroup in filteredItems[position].subgroups) {
                        subGroup.visible = true
                        if (subGroup.subgroups != null && subGroup.subgroups.size > 0) {
                            for (subGroup2 in subGroup.subgroups) {
                                subGroup2.visible = true
                            }
                        }
                    }
                    subgroupsAdapter.updateData(true)
                    model.setGroupsComplete(groups)
                } else {
                    filteredItems[position].visible = false
                    for (subgroup in filteredItems[position].subgroups) {
                        subgroup.visible = false
                        if (subgroup.subgroups != null && subgroup.subgroups.size > 0) {
                            for (subGroup in subgroup.subgroups) {
                                subGroup.visible = false
                            }
                        }
                    }
                    subgroupsAdapter.updateData(false)
                    model.setGroupsComplete(groups)
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
            // subgroups line up.
            holder.imgArrow.visibility = View.INVISIBLE
            holder.expandableLayout.visibility = View.GONE
            // Clears a toggle listener left on a recycled holder that last showed a group with
            // subgroups.
            holder.touchLayout.setOnClickListener(null)
            holder.checkBox.setOnClickListener {
                // By the time a click listener runs, the checkbox has already flipped, so
                // isChecked is the new state.
                filteredItems[position].visible = holder.checkBox.isChecked
                model.setGroupsComplete(groups)
                model.setMapFirstTime(true)
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty constraint gives back the full groups list. Otherwise matching is a
                // case-insensitive substring test on the name, so "ab" matches "Lab Team".
                val filtered = if (constraint.toString().isEmpty()) {
                    groups
                } else {
                    val resultList = mutableListOf<GroupComplete>()
                    val filterPattern = constraint.toString().lowercase(Locale.getDefault())
                    groups.forEach {
                        if (it.name.lowercase(Locale.getDefault()).contains(filterPattern)) {
                            resultList.add(it)
                        }
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(contraint: CharSequence?, results: FilterResults?) {
                // Swaps in the result list and redraws every row, since the change may add or
                // remove any number of rows.
                filteredItems = results?.values as MutableList<GroupComplete>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binding can reuse the references.
     */
    class GroupHolder(vista: View) : RecyclerView.ViewHolder(vista) {
        var groupColor: ImageView = vista.findViewById(R.id.group_color)
        var groupName: TextView = vista.findViewById(R.id.group_name)
        var vehicleCount: TextView = vista.findViewById(R.id.group_did)
        var vehicleRecycler: RecyclerView = vista.findViewById(R.id.group_vehicles_view)
        var touchLayout: ConstraintLayout = vista.findViewById(R.id.title_layout)
        var expandableLayout: ConstraintLayout = vista.findViewById(R.id.expandableLayout)
        var imgArrow: ImageView = vista.findViewById(R.id.imgDataArrow)
        var checkBox: CheckBox = vista.findViewById(R.id.checkbox)
    }
}
