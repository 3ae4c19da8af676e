/*
 * Shows vehicle groups as a list of root groups, with child and grandchild groups nested inside,
 * and lets the user mark all or none of them visible. Raw Group lists arrive from model.groups.
 * setGroupsComplete repairs missing parents, sorts the groups by accent-free name, builds one
 * GroupComplete per root with a deduplicated vehicle count, and publishes it to the model.
 * setUpRecyclerView then gives a copy of that list to GroupsAdapter. Whenever model.groupsComplete
 * emits, the visible gids are saved in Prefs, and onPause applies them back to groups and sends
 * the list to model.setGroups.
 */
package com.elvera.aiko.navigation.ui.home.pager

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.aiko.R
import com.elvera.aiko.adapters.GroupsAdapter
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.GroupComplete
import com.elvera.aiko.utils.OrderedGroupsName
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.utils.Vehicle
import java.text.Normalizer

class GroupsFragment : Fragment() {

    /**
     * Taken from model.context rather than requireContext. setUpRecyclerView reads it, so a
     * non-null context must be emitted before the first groups list, or reading the lateinit
     * throws.
     */
    private lateinit var c: Context

    private val model: HomeViewModel by activityViewModels()
    private val tagName = "GroupsFragment: "

    lateinit var prefs: Prefs
    /**
     * Latest raw list from model.groups. Its Group objects are shared: the buttons, onPause and
     * setGroupsComplete all change their flags, names, parents and subgroups in place.
     */
    private var groups: List<Group>? = null
    /**
     * Scratch list that gathers one root's vehicles inside setGroupsComplete. It is replaced
     * during dedup and cleared after every outer step, so it is empty between roots.
     */
    private lateinit var vehicles: MutableList<Vehicle>
    /**
     * Root entries built by setGroupsComplete or received from model.groupsComplete.
     * setVisibleGroups reads it, so it must be assigned before that call.
     */
    private lateinit var groupList: List<GroupComplete>

    private var viewAdapter: GroupsAdapter? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_groups, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefs = Prefs(requireContext())
        vehicles = ArrayList()
        // A new view needs its own adapter, also when this fragment outlived the previous view.
        viewAdapter = null
        model.context.observe(viewLifecycleOwner, {
            if (it != null) {
                c = it
            }
        })
        // Each non-null emission replaces groupList and saves to Prefs the gids of every visible
        // root, child and grandchild. onPause reads that set back.
        model.groupsComplete.observe(viewLifecycleOwner, { list ->
            if (list != null) {
                groupList = list
                Log.d(tagName, "Save visible groups")
                prefs.setVisibleGroups("visible_groups", setVisibleGroups())
            }
        })
        model.groups.observe(viewLifecycleOwner, { list ->
            if (list != null) {
                groups = list
                // The adapter is built only on the first non-null emission for this view. Later
                // emissions only replace groups, and the buttons rebuild the list themselves.
                if (viewAdapter == null) {
                    setGroupsComplete(list)
                    setUpRecyclerView()
                }
            }
        })


        val btnAll = requireView().findViewById<Button>(R.id.btnAll)
        // Marks every group visible, rebuilds the tree and a new adapter, and sets the map
        // first-time flag in the model. A missing or empty list does nothing.
        btnAll.setOnClickListener {
            val groupList = groups
            if (groupList != null && groupList.isNotEmpty()) {
                groupList.forEach {
                    it.visible = true
                }
                setGroupsComplete(groupList)
                setUpRecyclerView()
                model.setMapFirstTime(true)
            }
        }

        val btnNothing = requireView().findViewById<Button>(R.id.btnNothing)
        // Works like btnAll but hides every group and leaves the map flag untouched.
        btnNothing.setOnClickListener {
            val groupList = groups
            if (groupList != null && groupList.isNotEmpty()) {
                groupList.forEach {
                    it.visible = false
                }
                setGroupsComplete(groupList)
                setUpRecyclerView()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Both toolbar flags are switched off each time this page resumes.
        model.setToolbarFilter(false)
        model.setToolbarRefresh(false)
    }

    override fun onPause() {
        super.onPause()
        // Resets the visible flags in groups to the set last saved in Prefs and sends the list to
        // the model before the page leaves.
        setVisibilityGroups()
    }

    /**
     * Turns the flat list into root entries in four passes: parent repair, accent-free sort, name
     * restore and tree build. It mutates the passed Group objects and appends to vehicles.
     */
    private fun setGroupsComplete(groups: List<Group>) {
        val completeGroupList: MutableList<GroupComplete> = mutableListOf()

        //Determina si los padres son reales con sus hijos
        for (i in groups.indices) {
            //Si tiene padre 0, ya es el padre
            if(groups[i].parent_id != "0") {
                // position counts the checked entries from 1. When it reaches groups.size on the
                // last entry with no gid match, the parent is absent and the group becomes a root.
                // Example: A(gid "1", parent "0") and B(gid "2", parent "9"). For B, j=0 fails at
                // position 1 and j=1 fails at position 2, which equals size, so B's parent_id
                // becomes "0".
                var position = 1
                for (j in groups.indices) {
                    //Los ids de los padres y los gid de los grupos es el mismo, entonces tendrá hijos
                    if(groups[i].parent_id == groups[j].gid){
                        break
                    }
                    //Si no es un padre, entonces se le asigna 0
                    if(groups.size == position){
                        groups[i].parent_id = "0"
                    }
                    position++
                }
            }
        }

        val norlist = mutableListOf<OrderedGroupsName>()

        for (i in groups.indices) {
            // NFD splits an accented letter into its base letter and a combining mark, and the
            // regex then drops every non-ASCII char. "Ávila" becomes "Avila" and sorts among the A
            // names.
            val normalizedText = Normalizer.normalize(groups[i].name, Normalizer.Form.NFD)
            val text = normalizedText.replace("[^\\p{ASCII}]".toRegex(), "")
            norlist.add(OrderedGroupsName(groups[i].gid, groups[i].name, text))
            // The name is overwritten only so the sort below ignores accents. The loop after the
            // sort restores the original from norlist by gid, so gids must be unique for every name
            // to come back.
            groups[i].name = text
        }

        // sortedBy returns a new list that holds the same Group objects, so the name restore below
        // also changes the entries of groups.
        val orderedGroups = groups.sortedBy { it.name.toLowerCase() }

        for (i in orderedGroups.indices) {
            for (j in norlist.indices) {
                if (orderedGroups[i].gid == norlist[j].id) {
                    orderedGroups[i].name = norlist[j].originalName
                    break
                }
            }
        }

        Log.d("ordenados",  orderedGroups.toString())

        for (i in orderedGroups.indices) {
            //Grupos padres
            if(orderedGroups[i].parent_id == "0"){
                val subgroups = mutableListOf<Group>()

                // Collects direct children and their vehicles. Groups more than two levels below a
                // root are neither listed nor counted.
                for (j in orderedGroups.indices) {
                    //Grupos dentro de los padres
                    if(orderedGroups[j].parent_id == orderedGroups[i].gid){
                        subgroups.add(orderedGroups[j])
                        if(orderedGroups[j].vehicles != null && orderedGroups[j].vehicles!!.size > 0){
                            for (k in orderedGroups[j].vehicles!!.indices) {
                                vehicles.add(orderedGroups[j].vehicles!![k])
                            }
                        }
                    }
                }

                //Verificar si existen subgrupos dentro de los grupos hijos
                for (j in subgroups.indices) {
                    val subgroups2 = mutableListOf<Group>()
                    for (k in orderedGroups.indices) {
                        if(orderedGroups[k].parent_id == subgroups[j].gid){
                            subgroups2.add(orderedGroups[k])
                            if(orderedGroups[k].vehicles != null && orderedGroups[k].vehicles!!.size > 0){
                                for (l in orderedGroups[k].vehicles!!.indices) {
                                    vehicles.add(orderedGroups[k].vehicles!![l])
                                }
                            }
                        }
                    }

                    if(subgroups2.size > 0){
                        // The grandchild list is stored on the child Group itself, where
                        // setVisibleGroups later finds it.
                        subgroups[j].subgroups = subgroups2
                    }
                }

                if(orderedGroups[i].vehicles != null && orderedGroups[i].vehicles!!.size > 0){
                    for (k in orderedGroups[i].vehicles!!.indices) {
                        vehicles.add(orderedGroups[i].vehicles!![k])
                    }
                }

                //Eliminar datos duplicados
                val set = HashSet<Any?>()
                // Keeps the first vehicle for each vid, in the order children, grandchildren, then
                // the root. A vehicle shared by several groups therefore counts once. Example: the
                // root holds vid 5 and a child holds 5 and 7, so the count is 2.
                val arrayList = ArrayList<Vehicle>()

                vehicles.forEach {
                    if (set.add(it.vid)) arrayList.add(it)
                }
                vehicles = arrayList.toMutableList()

                // The count is the deduplicated total of the whole subtree, while the last
                // argument holds only the root's own vehicles. The visible flag comes from the
                // root alone.
                completeGroupList.add(GroupComplete(orderedGroups[i].gid, orderedGroups[i].name,
                    orderedGroups[i].parent_id, orderedGroups[i].color,
                    orderedGroups[i].visible , vehicles.size, subgroups, orderedGroups[i].vehicles))
            }
            // Runs after every outer step, root or not, so the next root starts with no vehicles.
            vehicles.clear()
        }
        groupList = completeGroupList

        Log.d("prueba2", groupList.toString())

        // groupList is assigned just above, so an adapter built right after this shows the same
        // list that is published here.
        model.setGroupsComplete(groupList)
    }

    /**
     * Gathers gids down to two levels below each root. For a root with subgroups, its descendants'
     * gids come before its own.
     */
    private fun setVisibleGroups() : List<String>{
        val groupsComplete = groupList
        val visibleGroups = mutableListOf<String>()

        groupsComplete.forEach { it ->
            if(it.subgroups != null && it.subgroups!!.size > 0){
                it.subgroups!!.forEach {
                    if (it.visible) {
                        visibleGroups.add(it.gid)
                    }
                    if(it.subgroups != null && it.subgroups!!.size > 0){
                        it.subgroups!!.forEach {
                            if (it.visible) {
                                visibleGroups.add(it.gid)
                            }
                        }
                    }
                }
                if (it.visible) {
                    visibleGroups.add(it.gid)
                }
            }else{
                if (it.visible) {
                    visibleGroups.add(it.gid)
                }
            }
        }

        return visibleGroups
    }

    /**
     * Every flag is cleared first, so with no saved ids, or none matching, all groups end up
     * hidden before the list goes to model.setGroups.
     */
    private fun setVisibilityGroups(){
        val visibleGroups = prefs.getVisibleGroups("visible_groups")
        cleanVisibility()
        val groupList = groups
        if(visibleGroups != null && visibleGroups.isNotEmpty() && groupList != null){
            if(groupList.isNotEmpty()){
                visibleGroups.forEach { id ->
                    groupList.forEach {
                        if(id == it.gid) it.visible = true
                    }
                }
            }
        }
        if (groupList != null) model.setGroups(groupList)
    }

    private fun cleanVisibility(){
        val groupList = groups
        if(groupList != null){
            groupList.forEach {
                it.visible = false
            }
        }
    }

    private fun setUpRecyclerView() {
        recyclerView = requireView().findViewById(R.id.groups_view)
        viewManager = LinearLayoutManager(c)
        // Each call makes a new adapter over a copy of groupList, so the adapter does not share
        // the fragment's list.
        viewAdapter = GroupsAdapter(model, c, groupList.toMutableList())

        recyclerView.apply {
            layoutManager = viewManager
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            setItemViewCacheSize(20)
            val dividerItemDecoration = DividerItemDecoration(c, DividerItemDecoration.VERTICAL)
            val dr = AppCompatResources.getDrawable(c, R.drawable.divider_gray)
            // The divider drawable must resolve, or this throws.
            dividerItemDecoration.setDrawable(dr!!)
            // The buttons rebuild the list on the same view, which keeps its divider.
            if (itemDecorationCount == 0) addItemDecoration(dividerItemDecoration)
            // setPadding takes pixels, so the 40 side padding is not scaled by screen density.
            setPadding(40, 0, 40, 0)
            // set custom adapter
            adapter = viewAdapter
        }
    }

}
