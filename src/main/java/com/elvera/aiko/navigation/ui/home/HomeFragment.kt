/*
 * Hosts a three-tab pager and loads the user's vehicle groups whenever the activity-scoped
 * HomeViewModel raises its refresh flag. A refresh starts an asynchronous Retrofit request with
 * the stored bearer token, clears the flag and blocks further requests for one second. A 200 reply
 * marks which groups are visible, taken either from all groups or from the saved ids, and
 * publishes the list to the model. A 401 reply makes the user confirm, then wipes the preferences
 * and opens the login screen.
 */
package com.elvera.aiko.navigation.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.elvera.aiko.R
import com.elvera.aiko.adapters.MyPagerAdapter
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.utils.Group
import com.elvera.aiko.utils.Prefs
import com.elvera.aiko.ws.RetrofitBuilder
import android.content.DialogInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment with tabs for the map, the vehicles and the groups
 */

class HomeFragment : Fragment() {
    private lateinit var tabMediator: TabLayoutMediator
    private lateinit var viewPager: ViewPager2
    private lateinit var fragmentAdapter: MyPagerAdapter
    internal val tagName = "HomeFragment: "
    private val model : HomeViewModel by activityViewModels()
    /**
     * Cleared after the first successful response, once the first child fragment has been resumed
     * by hand.
     */
    internal var firstTime = true
    /**
     * Assigned only in onResponse, so the visibility helpers below must not run before a response
     * has arrived.
     */
    private lateinit var groupList : MutableList<Group>

    lateinit var prefs: Prefs
    /**
     * Request gate: it is false from the start of a request until the timer finishes one second
     * later.
     */
    private var chekUpdateDevice = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created first because getDevice reads the token and the group flags from it.
        prefs = Prefs(requireContext())

        //disabled on back pressed
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // in here you can do logic when backPress is clicked
            //NO HACEMOS NADA
        }

        // Needs requireView, which works here because the view is already created.
        createFragmentPager()

        model.refresh.observe(viewLifecycleOwner,

        Observer<Boolean> { boolean ->
            //true => Update Vehicle List
            if ( (boolean==true) && chekUpdateDevice ) {
                getDevice()
                // Resets the flag so that a later true counts as a new change and triggers another
                // request.
                model.setRefresh(false)
                chekUpdateDevice = false
                timer.start()
            }
        })




    }

    /**
     * Its tick interval equals its length, so effectively it only runs onFinish after one second,
     * which reopens the request gate.
     */
    private val timer = object : CountDownTimer(1000, 1000) {
        override fun onFinish() {
            chekUpdateDevice = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Nada
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_fragment_home, container, false)
    }

    override fun onResume() {
        super.onResume()
        model.setToolbarRefresh(true)

    }

    private fun createFragmentPager() {
        viewPager = requireView().findViewById(R.id.viewpager)
        fragmentAdapter = MyPagerAdapter(this)
        viewPager.adapter = fragmentAdapter

        //-- Swiping between the pages is disabled
        viewPager.isUserInputEnabled = false

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tablayout)
        // Position 0 is labeled map, 1 vehicles, and every other position groups.
        tabMediator = TabLayoutMediator(tabLayout, viewPager){
            tab, position ->  when (position) {
            0 -> {
                tab.text = getString(R.string.radio_map)
            }
            1 -> {
                tab.text = getString(R.string.radio_vehicle)
            }
            else -> {
                tab.text = getString(R.string.radio_group)
            }
            }
            }

        // The tabs and the pager stay in sync only after attach.
        tabMediator.attach()

    }

    //-------------------------------------------------------------------------------------

    private fun getDevice() {

        Log.d(tagName, "Requesting vehicle groups")

        // Pass Preferences
        RetrofitBuilder.setPreferences(requireContext())
        // Build the request
        val apiCall = RetrofitBuilder.apiService.
        getAppVehicle("Bearer "+ prefs.getStringPref("userToken"))

        // Call service rest
        apiCall.enqueue( object : Callback<List<Group>> {
            override fun onResponse(call: Call<List<Group>>, response: Response<List<Group>>) {
                // Only 200 and 401 are handled, so any other status is dropped silently.
                if (response.code() == 200) {

                    // A null body skips the update, but the success line below is still logged.
                    response.body()?.let { it ->

                        groupList = it as MutableList<Group>

                        // A pending showAllGroups flag makes every group visible, saves every gid
                        // and then clears the flag, so later refreshes use the saved ids; an empty
                        // list takes the else branch instead.
                        if ( prefs.getBoolPref("showAllGroups") && groupList.size>0 ) {
                            for (row in groupList) {
                                row.visible = true
                            }
                            prefs.setVisibleGroups("visible_groups", setVisibleGroups() )
                            model.setGroups(groupList)

                            prefs.setBoolPref( false, "showAllGroups" )
                        }
                        else {
                            setVisibilityGroups()
                        }

                        // Vehicles get the full list no matter what visibility is set.
                        model.setVehicles(groupList)


                        if (firstTime) {
                            // Uses the first fragment held by the child manager.
                            val childfragment: Fragment =  childFragmentManager.fragments[0]
                            childfragment.onResume()
                            firstTime = false

                        }
                    }
                    Log.d(tagName, "Response correct!")
                }
                else if (response.code() == 401) {
                    val builder = AlertDialog.Builder( requireContext() )
                    builder.setMessage( getString(R.string.token_expired) )
                    // The dialog cannot be cancelled, so OK is the only way on; it wipes the
                    // preferences before it switches to login.
                    builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, id ->
                        prefs.deletePreferences()
                        moveLogin()
                    })

                    builder.setCancelable(false)
                    builder.show()

                }
            }

            override fun onFailure(call: Call<List<Group>>, t: Throwable) {
                // Failures are only logged; the timer still reopens the gate.
                Log.e(tagName, "Error: ${t.message}")

            }
        })

    }

    /**
     * Hides every group, then shows each one whose gid equals a saved id. With saved ids a and c
     * and groups a, b, c, only a and c end up visible; a null or empty saved list leaves every
     * group hidden.
     */
    internal fun setVisibilityGroups() {
        val saveList = prefs.getVisibleGroups( "visible_groups" )
        cleanVisibility()
        if ( (saveList != null) && (saveList.size>0) ) {

            for (item in saveList) {
                for (row in groupList) {
                    if  ( item.equals(row.gid) ) {
                        row.visible = true
                    }
                }
            }
        }
        model.setGroups(groupList)
    }

    private fun cleanVisibility( ) {
        for (row in groupList) {
            row.visible = false
        }
    }


    /**
     * Collects every gid in list order and leaves visibility unchanged.
     */
    internal fun setVisibleGroups() : MutableList<String> {
        val tmpList = mutableListOf<String>()
        for (row in groupList) {
            tmpList.add( row.gid  )
        }
        return tmpList
    }

    internal fun moveLogin() {
        startActivity(Intent(requireContext(), LoginActivity::class.java) )
        // Finishing keeps Back from returning to the signed-in screen.
        requireActivity().finish()
    }



}
