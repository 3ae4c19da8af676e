/*
 * Hosts a navigation drawer and action bar that follow a NavController, and uses a HomeViewModel
 * to decide which toolbar icons appear and when a refresh is requested. onCreate must run first,
 * because it sets up prefs and appBarConfiguration, which logOut and onSupportNavigateUp read
 * later. When the ViewModel's toolbar flags change, the activity stores them and invalidates the
 * menu so onPrepareOptionsMenu can show or hide the refresh and filter items. Logging out asks for
 * confirmation, clears preferences and replaces this screen with the login screen.
 */
package com.elvera.aiko.navigation

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elvera.aiko.R
import com.elvera.aiko.login.LoginActivity
import com.elvera.aiko.navigation.ui.home.HomeViewModel
import com.elvera.aiko.utils.Prefs

class NavHomeActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var prefs: Prefs
    val TAG = "NavHomeActivity"
    /**
     * Created lazily by the viewModels delegate on first use and kept across configuration
     * changes.
     */
    private val model: HomeViewModel by viewModels()
    /**
     * Defaults apply until the first LiveData value arrives: refresh is shown and filter is
     * hidden.
     */
    private var showToolbarRefresh = true
    private var showToolbarFilter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nav_home)
        prefs = Prefs(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        FirebaseCrashlytics.getInstance().setUserId(prefs.getStringPref("userAccount"))

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController: NavController = findNavController(R.id.nav_host_fragment)

        // nav_home and nav_about are top-level destinations, so they show the drawer toggle
        // instead of an up arrow, and passing drawerLayout lets that toggle open the drawer.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_about
            ), drawerLayout
        )

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        // Requests an initial refresh as the screen opens, the same signal the toolbar refresh
        // item sends.
        model.setRefresh(true)
        model.toolbarRefresh.observe(this) {
            invalidateOptionsMenu()
            showToolbarRefresh = it
        }
        model.toolbarFilter.observe(this) {
            invalidateOptionsMenu()
            showToolbarFilter = it
        }
        model.setContext(this)
        // inflateHeaderView adds a new header each time it is called, so it runs only here in
        // onCreate.
        val popUpView = navView.inflateHeaderView(R.layout.nav_header_main)
        val userEmail: TextView = popUpView.findViewById(R.id.userEmail)
        userEmail.text = prefs.getStringPref("userAccount")
        setLogOutButton()
    }

    private fun setLogOutButton() {
        val logOutShadowLayout: ConstraintLayout =
            findViewById(R.id.log_out_shadow)
        // The shadow overlay stays hidden until log-out is tapped, then covers the screen while
        // the dialog is open, and cancel hides it again; setCancelable(false) means only the two
        // buttons can close the dialog.
        logOutShadowLayout.visibility = View.GONE
        val logOutLayout: ConstraintLayout = findViewById(R.id.log_out_layout)
        logOutLayout.setOnClickListener {
            logOutShadowLayout.visibility = View.VISIBLE
            val builder = AlertDialog.Builder(
                this
            )
            builder.setTitle(getString(R.string.close_session))
            builder.setMessage(getString(R.string.close_session_dialog))
            builder.setPositiveButton(
                getString(R.string.accept)
            ) { _, _ -> logOut() }
            builder.setNegativeButton(
                getString(R.string.cancel)
            ) { _, _ ->
                logOutShadowLayout.visibility = View.GONE
            }
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Internal rather than private, so other code in the module can trigger a log-out.
     */
    internal fun logOut() {
        prefs.deletePreferences()
        moveLogin()
    }

    private fun moveLogin() {
        val loginIntent: Intent = Intent(this, LoginActivity::class.java)
        startActivity(loginIntent)
        // Finishing removes this activity from the back stack, so pressing back on the login
        // screen does not return here.
        this.finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.nav_home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The platform signature allows a null menu, in which case the flags are not applied.
        if (menu != null) {
            val refreshIcon = menu.findItem(R.id.action_refresh)
            refreshIcon.isVisible = showToolbarRefresh

            val filterIcon = menu.findItem(R.id.action_filter)
            filterIcon.isVisible = showToolbarFilter
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only refresh is handled here, and the result of super is still returned, so the
            // filter item and any others fall through unconsumed.
            R.id.action_refresh -> model.setRefresh(true)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // With the configuration, navigateUp opens the drawer on a top-level destination or pops
        // the back stack otherwise; if it handles neither, super takes over.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
