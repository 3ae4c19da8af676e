package com.elvera.aiko.navigation.ui.home.pager

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elvera.aiko.R
import com.elvera.aiko.idleUntil
import com.elvera.aiko.logIn
import com.elvera.aiko.navigation.NavHomeActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Signs [user] in through LoginActivity, then shows home's [page]. */
fun openHome(page: Int, user: String = "demo", pass: String = "demo1234"): NavHomeActivity =
    logIn(user, pass).also { it.tab(page) }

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

/** The colour [d] is tinted with, as its state holds it (there is no public getter). */
fun tint(d: Drawable): Int = d.constantState!!.let { (it.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(it) as ColorStateList).defaultColor }

/** Destroys the view of [f] and makes a new one, while the fragment itself stays. */
fun remakeView(f: Fragment) {
    f.parentFragmentManager.beginTransaction().detach(f).commitNow()
    f.parentFragmentManager.beginTransaction().attach(f).commitNow()
}
