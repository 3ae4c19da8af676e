/*
 * Stateless helpers for an Android app: a simple OK dialog, device and app info, color-name
 * lookups, tinted map markers and drawables, and text for timestamps, durations, distances and
 * vehicle labels. Color names go through getColorHexFromString and then Color.parseColor in every
 * tinting and marker method, so all of them accept the same names. Every timestamp is in Unix
 * seconds. Duration methods read the clock on each call and split elapsed seconds into day, hour
 * and minute remainders; getRouteLastMoveComplete hands sub-day spans to getRouteLastMoveNoDays.
 * No state is shared between calls.
 */
package com.elvera.aiko.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import com.devs.vectorchildfinder.VectorChildFinder
import com.devs.vectorchildfinder.VectorDrawableCompat
import com.google.maps.android.ui.IconGenerator
import com.elvera.aiko.R

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class Utils {
    /**
     * Members live in the companion object, so callers use Utils.showAlert(...) and the others
     * without an instance.
     */
    companion object {


        // AlertDialog Utility
        fun showAlert(context: Context, text: String) {
            val dialog: AlertDialog.Builder = AlertDialog.Builder(context)
            dialog.setMessage(text)
            // The listener is empty because an AlertDialog button closes the dialog by itself; the
            // OK button only dismisses.
            dialog.setPositiveButton(
                "OK",
                DialogInterface.OnClickListener { dialog, which ->
                })
            // Builder.show() creates and displays the dialog in one step, so the context must be
            // one that can host a window, such as an Activity.
            dialog.show()

        }

        // Get App Version
        fun getAppVersion(activity: Activity): String {
            val packageManager = activity.packageManager
            val versionName = packageManager?.getPackageInfo(activity.packageName, 0)?.versionName

            // versionName is nullable here, and Kotlin's toString on a null receiver gives the
            // text "null" rather than throwing.
            return versionName.toString()
        }

        // Get App Id
        fun getAppId(activity: Activity): String {
            return activity.packageName
        }

        // Get Phone Model
        fun getPhoneModel(): String {
            return Build.MODEL
        }

        // Get Android Version Release
        fun getAndroidVersion(): String {
            return Build.VERSION.RELEASE
        }

        // Get Locale
        fun getLocale(): String {
            return Locale.getDefault().toString()
        }

        // Get values colors from xml by using string
        fun getColorFromString(color: String): Int {
            // Returns a color resource ID, not a color int; callers must resolve it, for example
            // with ContextCompat.getColor. Unknown names, including "red"'s neighbours spelled
            // differently, fall back to colorPrimary.
            return when (color) {
                "orange" -> R.color.orange
                "purple" -> R.color.purple
                "violet" -> R.color.violet
                "yellow" -> R.color.yellow
                "green-dark" -> R.color.green_dark
                "red" -> R.color.red
                "gray-light" -> R.color.gray_light
                "blue" -> R.color.blue
                "cyan" -> R.color.cyan
                "gray" -> R.color.gray
                "pink" -> R.color.pink
                "black" -> R.color.black
                "green" -> R.color.green
                "white" -> R.color.white
                "orange-dark" -> R.color.orange_dark
                "green-light" -> R.color.green_light
                "blue-dark" -> R.color.blue_dark
                else -> R.color.colorPrimary
            }
        }

        // Get hex color values from color name
        fun getColorHexFromString(color: String): String {
            // Names outside the table come back unchanged, so a caller may pass a ready "#RRGGBB"
            // string; Color.parseColor in the callers throws IllegalArgumentException for any
            // other unknown text.
            return when (color) {
                "orange" -> "#FFA500"
                "purple" -> "#800080"
                "violet" -> "#EE82EE"
                "yellow" -> "#FFFF00"
                "green-dark" -> "#006400"
                "red" -> "#FF0000"
                "gray-light" -> "#D3D3D3"
                "blue" -> "#0000FF"
                "cyan" -> "#00FFFF"
                "gray" -> "#BEBEBE"
                "pink" -> "#FF33DA"
                "black" -> "#000000"
                "green" -> "#008000"
                "white" -> "#FFFFFF"
                "orange-dark" -> "#FF8C00"
                "green-light" -> "#90EE90"
                "blue-dark" -> "#00008B"
                else -> color
            }
        }

        // Get Vector Marker drawable for a color name
        private fun getVectorFromString(context: Context, color: String): Int {
            // Unlisted names, "red" among them, fall to the else branch and get the red marker.
            return when (color) {
                "orange" -> R.drawable.ic_place_orange
                "purple" -> R.drawable.ic_place_purple
                "violet" -> R.drawable.ic_place_violet
                "yellow" -> R.drawable.ic_place_yellow
                "green-aiko" -> R.drawable.ic_place_green_aiko
                "green-dark" -> R.drawable.ic_place_green_dark
                "gray-light" -> R.drawable.ic_place_gray_light
                "blue" -> R.drawable.ic_place_blue
                "cyan" -> R.drawable.ic_place_cyan
                "gray" -> R.drawable.ic_place_gray
                "pink" -> R.drawable.ic_place_pink
                "black" -> R.drawable.ic_place_black
                "green" -> R.drawable.ic_place_green
                "white" -> R.drawable.ic_place_white
                "orange-dark" -> R.drawable.ic_place_orange_dark
                "green-light" -> R.drawable.ic_place_green_light
                "blue-dark" -> R.drawable.ic_place_blue_dark
                else -> R.drawable.ic_place_red
            }
        }

        fun vectorToBitMap(context: Context, color: String): Bitmap {
            val drawable =
                AppCompatResources.getDrawable(context, R.drawable.ic_place_green)
            // The bitmap takes the vector's intrinsic size in ARGB_8888, so transparent areas of
            // the marker stay transparent.
            val bitmap = Bitmap.createBitmap(
                drawable!!.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            // Tint is a single color over the whole vector; an unknown color name throws here
            // before anything is drawn.
            DrawableCompat.setTint(drawable, Color.parseColor(getColorHexFromString(color)))
            drawable.draw(canvas)
            // toBitmap renders the tinted drawable at its intrinsic size into the Bitmap that is
            // returned.
            return drawable.toBitmap()
        }

        // Get Vector Marker for Vehicle Marker in map
        fun vectorToBitMapPrincipalMap(context: Context, vehicle: Vehicle): Bitmap {

            var drawable: Drawable?
            drawable = if (vehicle.intrack) {
                AppCompatResources.getDrawable(context, R.drawable.ic_arrow_play)
            } else {
                AppCompatResources.getDrawable(context, R.drawable.ic_arrow_stop)
            }
            val markerView = LayoutInflater.from(context).inflate(R.layout.marker_name, null)
            // getVehicleName adds the plate in brackets only when it differs from the name.
            markerView.findViewById<TextView>(R.id.id_marker_name).text =
                getVehicleName(vehicle.name, vehicle.plate)
            if (vehicle.intrack) {
                markerView.findViewById<TextView>(R.id.id_speed).text = "${vehicle.speed} km/h"
            } else {
                // GONE removes the speed line from layout, so a stopped vehicle's marker shows
                // only the name and arrow.
                markerView.findViewById<TextView>(R.id.id_speed).visibility = View.GONE
            }
            markerView.findViewById<ImageView>(R.id.imageMarker).setImageDrawable(drawable)
            // The finder is built on the same resource and ImageView as the drawable set above, so
            // the named paths it returns belong to the arrow in this marker view.
            val vectorChild = if (vehicle.intrack) {
                VectorChildFinder(
                    context,
                    R.drawable.ic_arrow_play, markerView.findViewById<ImageView>(R.id.imageMarker)
                )
            } else {
                VectorChildFinder(
                    context,
                    R.drawable.ic_arrow_stop, markerView.findViewById<ImageView>(R.id.imageMarker)
                )
            }
            val insideMarker: VectorDrawableCompat.VFullPath =
                vectorChild.findPathByName("inside_marker")
            if (vehicle.intrack) {
                insideMarker.fillColor = ContextCompat.getColor(context, R.color.colorGreenAiko)
            } else {
                insideMarker.fillColor = ContextCompat.getColor(context, R.color.gray_dark)
            }
            val path: VectorDrawableCompat.VFullPath =
                vectorChild.findPathByName("marker")
            // The outer path takes the vehicle's color through the hex table; an unknown name
            // throws here.
            path.fillColor = Color.parseColor(getColorHexFromString(vehicle.color))
            val iconGen = IconGenerator(context)
            val padding = 20
            // Padding order is left, top, right, bottom, so 20 px is added only on the left and
            // top of the content.
            iconGen.setContentPadding(padding, padding, 0, 0)
            iconGen.setContentView(markerView)
            // A transparent background replaces the generator's default bubble, leaving only the
            // inflated view in the icon.
            iconGen.setBackground(ColorDrawable(Color.TRANSPARENT))
            // makeIcon measures and draws markerView into a new Bitmap, ready for use as a map
            // marker icon.
            return iconGen.makeIcon()
        }

        // Get drop Drawable tinted with the given color
        fun getDrawableFromString(context: Context, color: String): Drawable {
            val drawable = AppCompatResources.getDrawable(
                context, R.drawable.ic_baseline_water_drop_pink
            )
            // Tinted straight on the drawable returned by AppCompatResources, with no wrap or
            // mutate step.
            drawable!!.setTint(Color.parseColor(getColorHexFromString(color)))
            return drawable
        }

        // Get a wrapped copy of the drawable tinted with the given color
        fun getBackgrounColor(drawable: Drawable, context: Context, color: String): Drawable {
            // wrap plus mutate gives this drawable its own state, so the tint does not spread to
            // other drawables loaded from the same resource.
            val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable).mutate()
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(getColorHexFromString(color)))
            return wrappedDrawable
        }

        // Get date format to All RouteDetail
        fun getRouteDateFormat(ts: Long): String {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault())
                // ts is in seconds and Date wants milliseconds; ts = 86400 becomes 86400000 ms,
                // the second day of 1970 in UTC, shown in the device's default time zone. The
                // pattern keeps two spaces between date and time.
                return sdf.format(Date(ts * 1000))
            } catch (e: Exception) {
                // Any failure comes back as the exception's text in place of a date, so callers
                // always get a String.
                return e.toString()
            }
        }

        // Get All RouteList Format
        fun getRouteListDateFormat(ts: Long): String {
            try {
                val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                // Same seconds-to-milliseconds step as getRouteDateFormat, showing only the time
                // of day.
                return sdf.format(Date(ts * 1000))
            } catch (e: Exception) {
                return e.toString()
            }
        }

        // Get hour and minutes for RouteList
        fun getRouteHourMinutes(ts: Long): String {
            try {
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                return sdf.format(Date(ts * 1000))
            } catch (e: Exception) {
                return e.toString()
            }
        }

        // Get time elapsed since ts as hours and minutes
        fun getRouteLastMoveNoDays(ts: Long): String {
            try {
                val ts1 = System.currentTimeMillis()
                // Current time is cut to whole seconds before subtracting; a ts in the future
                // gives negative values in every field.
                val elapsedSeconds = (ts1 / 1000) - (ts)

                //days
                val days = TimeUnit.SECONDS.toDays(elapsedSeconds)

                //Hours
                val hours = TimeUnit.SECONDS.toHours(elapsedSeconds) -
                        (days * 24)

                //minutes
                val minute = TimeUnit.SECONDS.toMinutes(elapsedSeconds) -
                        (TimeUnit.SECONDS.toHours(elapsedSeconds) * 60)

                // All branches share two formats; only hours == 0 changes the text. 9000 s gives 2
                // h 30 min; 3000 s gives "50 min"; 90000 s gives days 1, hours 1, minute 0, shown
                // as "1 h 0 min" with the day dropped.
                return if (hours < 10) {
                    if (minute < 10) {
                        if (hours == 0L) {
                            "${minute} min"
                        } else {
                            "${hours} h ${minute} min"
                        }

                    } else {
                        if (hours == 0L) {
                            "${minute} min"
                        } else {
                            "${hours} h ${minute} min"
                        }

                    }
                } else {
                    if (minute < 10) {
                        "${hours} h ${minute} min"
                    } else {
                        "${hours} h ${minute} min"
                    }
                }
            } catch (e: Exception) {
                return e.toString()
            }
        }

        // Get CompleteTime
        fun getRouteLastMoveComplete(ts: Long, context: Context): String {
            try {

                val ts1 = System.currentTimeMillis()
                val elapsedSeconds = (ts1 / 1000) - (ts)

                //days
                val days = TimeUnit.SECONDS.toDays(elapsedSeconds)

                //Hours
                val hours = TimeUnit.SECONDS.toHours(elapsedSeconds) -
                        (TimeUnit.SECONDS.toDays(elapsedSeconds) * 24)

                //minutes
                val minutes = TimeUnit.SECONDS.toMinutes(elapsedSeconds) -
                        (TimeUnit.SECONDS.toHours(elapsedSeconds) * 60)

                return when {
                    // Under a minute the bare second count is returned with no unit, e.g. "42".
                    elapsedSeconds < 60 -> elapsedSeconds.toString()
                    // Under a day the text comes from getRouteLastMoveNoDays, which reads the
                    // clock again.
                    elapsedSeconds < 86400 -> getRouteLastMoveNoDays(ts)
                    else -> String.format("%s d %s h %s min", days, hours, minutes)
                }
            } catch (e: Exception) {
                return e.toString()
            }
        }

        // Get the last days of move
        fun getRouteLastMoveDays(ts: Long): String {
            try {
                val ts1 = System.currentTimeMillis()
                val elapsedSeconds = (ts1 / 1000) - (ts)

                //days
                val days = TimeUnit.SECONDS.toDays(elapsedSeconds)
                // Whole days only, truncated: 172799 s gives "1".
                return String.format("%s", days)
            } catch (e: Exception) {
                return e.toString()
            }

        }
        // Get the date (yyyy-MM-dd) of ts
        fun getDateDay(ts: Long): String{
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // Date part only, from ts in seconds, using the default locale and time zone.
                return sdf.format(Date(ts * 1000))
            } catch (e: Exception) {
                return e.toString()
            }
        }
        // Get Time of RouteList
        fun getRouteTime(tsStart: Long, tsStop: Long): String {

            try {
                // Span between two second timestamps; tsStop before tsStart gives negative parts
                // and always the minutes-only branch.
                val elapsedSeconds = (tsStop - tsStart)

                //days
                val days = TimeUnit.SECONDS.toDays(elapsedSeconds)

                //Hours
                val hours = TimeUnit.SECONDS.toHours(elapsedSeconds) -
                        (TimeUnit.SECONDS.toDays(elapsedSeconds) * 24)

                //minutes
                val minutes = TimeUnit.SECONDS.toMinutes(elapsedSeconds) -
                        (TimeUnit.SECONDS.toHours(elapsedSeconds) * 60)

                // 59 s gives "0 min"; 5400 s gives hours 1 and minutes 90 − 60 = 30, so "1 h 30
                // min"; 90061 s gives "1 d 1 h 1 min".
                return if (elapsedSeconds < 3600) {
                    String.format("%s min", minutes)
                } else {
                    if (elapsedSeconds < 86400) {
                        String.format("%s h %s min", hours, minutes)
                    } else {
                        String.format("%s d %s h %s min", days, hours, minutes)
                    }
                }
            } catch (e: Exception) {
                return e.toString()
            }

        }

        // Get route distance
        fun getRouteDistance(odoStart: Float, odoEnd: Float): String {
            // The odometer difference is treated as meters, as the "m" label and the km conversion
            // below show.
            val distance = odoEnd - odoStart
            return try {
                // Below 1000 the value is truncated, not rounded: 999.9 gives "999 m". A negative
                // difference also lands here.
                if (distance < 1000) {
                    "${distance.toInt()} m"
                } else {
                    val distanceInKm = getKilometers(distance)
                    // "#.#" keeps at most one decimal and drops a trailing zero: 2340 m gives "2.3
                    // km" and 3000 m gives "3 km". The separator follows the default locale, so
                    // some devices show a comma.
                    val df = DecimalFormat("#.#")
                    df.format(distanceInKm) + " km"

                }
            } catch (e: Exception) {
                e.toString()
            }
        }

        // Get km from meters
        fun getKilometers(meters: Float): Float {
            // Float division keeps fractions, e.g. 2340 gives 2.34.
            return meters / 1000
        }

        // Get VehicleName
        fun getVehicleName(name: String, plate: String): String {
            // Name "Van 1" with plate "ABC123" gives "Van 1 (ABC123)"; when both strings are equal
            // only the name is shown, so the plate is not repeated.
            return if(name != plate){
                "$name ($plate)"
            } else {
                name
            }
        }
    }
}
