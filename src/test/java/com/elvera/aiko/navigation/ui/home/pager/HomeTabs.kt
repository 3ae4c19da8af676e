package com.elvera.aiko.navigation.ui.home.pager

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elvera.aiko.R
import com.elvera.aiko.TestServer
import com.elvera.aiko.idleUntil
import com.elvera.aiko.navigation.NavHomeActivity
import com.elvera.aiko.utils.Prefs
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Base64
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logs [user] in at the stand-in and stores it as LoginActivity does, then opens home on [page]. */
fun openHome(page: Int, user: String = "demo", pass: String = "demo1234"): NavHomeActivity {
    val c = URL(TestServer.server.baseUrl() + "appv2/auth/login").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.write("""{"login":"$user","pass":"${Base64.getEncoder().encodeToString(pass.toByteArray())}"}""".toByteArray())
    val o = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    Prefs(RuntimeEnvironment.getApplication()).apply {
        setStringPref(o["accessToken"].asString, "userToken")
        setStringPref(o["refreshToken"].asString, "refreshToken")
        setStringPref(user, "userAccount")
        setBoolPref(true, "userLogged")
        setBoolPref(true, "showAllGroups")
    }
    return Robolectric.buildActivity(NavHomeActivity::class.java).setup().get().also { it.tab(page) }
}

fun NavHomeActivity.tab(page: Int) {
    findViewById<ViewPager2>(R.id.viewpager).currentItem = page
}

/** The page of [type] that home shows, once its view is there. */
fun <T : Fragment> NavHomeActivity.page(type: Class<T>): T {
    var f: T? = null
    frames {
        f = supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments.filterIsInstance(type).firstOrNull()
        f?.view != null
    }
    return f!!
}

/** Like idleUntil, but the clock runs too (20 ms a step), so frames are drawn and timers fire. */
fun frames(done: () -> Boolean) = idleUntil(15000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

/** The texts of view [id] in the rows [list] shows. */
fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
