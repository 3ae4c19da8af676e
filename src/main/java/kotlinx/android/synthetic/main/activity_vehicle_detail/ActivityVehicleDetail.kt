// The views of activity_vehicle_detail that VehicleDetailActivity reads by their ids.
package kotlinx.android.synthetic.main.activity_vehicle_detail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvera.aiko.R
import com.google.android.gms.maps.MapView
import io.github.kobakei.materialfabspeeddial.FabSpeedDial

/**
 * Each getter calls findViewById on every read and caches nothing, so it finds a view only after
 * the activity's content view is set. Because the declared type is non-null, a missing id fails
 * Kotlin's null check at the read instead of yielding null.
 */
val Activity.vehicle_map: MapView get() = findViewById(R.id.vehicle_map)
val Activity.top_layout: ConstraintLayout get() = findViewById(R.id.top_layout)
val Activity.btn_expand_map: View get() = findViewById(R.id.btn_expand_map)
val Activity.transparent_image: View get() = findViewById(R.id.transparent_image)
val Activity.vehicle_detail_scroll_view: ViewGroup get() = findViewById(R.id.vehicle_detail_scroll_view)
/**
 * The declared types must match the layout's widgets; reading an id whose view is another class
 * fails with a ClassCastException.
 */
val Activity.fab: FabSpeedDial get() = findViewById(R.id.fab)
/**
 * The value* fields are TextViews whose text VehicleDetailActivity sets.
 */
val Activity.valueName: TextView get() = findViewById(R.id.valueName)
val Activity.valueDriver: TextView get() = findViewById(R.id.valueDriver)
val Activity.valueBattery: TextView get() = findViewById(R.id.valueBattery)
val Activity.valueSpeed: TextView get() = findViewById(R.id.valueSpeed)
val Activity.valueOdo: TextView get() = findViewById(R.id.valueOdo)
val Activity.valueLastDataTime: TextView get() = findViewById(R.id.valueLastDataTime)
val Activity.txtDataTime: TextView get() = findViewById(R.id.txtDataTime)
val Activity.valueMatricula: TextView get() = findViewById(R.id.valueMatricula)
val Activity.valueBrand: TextView get() = findViewById(R.id.valueBrand)
val Activity.valueModel: TextView get() = findViewById(R.id.valueModel)
val Activity.valuePos: TextView get() = findViewById(R.id.valuePos)
val Activity.valueAltitude: TextView get() = findViewById(R.id.valueAltitude)
val Activity.share_ind: ImageView get() = findViewById(R.id.share_ind)
val Activity.block_ind: ImageView get() = findViewById(R.id.block_ind)
/**
 * Because the receiver is Activity, these are kept apart from the View extensions named state and
 * driver in the row packages; the import decides which one applies.
 */
val Activity.state: ImageView get() = findViewById(R.id.state)
val Activity.driver: ImageView get() = findViewById(R.id.driver)
