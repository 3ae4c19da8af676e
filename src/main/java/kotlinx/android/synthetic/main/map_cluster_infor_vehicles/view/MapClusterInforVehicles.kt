// The views of a map_cluster_infor_vehicles row that its adapter's holder reads by their ids.
package kotlinx.android.synthetic.main.map_cluster_infor_vehicles.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvera.aiko.R

val View.vehicle_color: ImageView get() = findViewById(R.id.vehicle_color)
val View.driver: ImageView get() = findViewById(R.id.driver)
val View.state: ImageView get() = findViewById(R.id.state)
val View.vehicle_name: TextView get() = findViewById(R.id.vehicle_name)
val View.vehicle_driver: TextView get() = findViewById(R.id.vehicle_driver)
val View.vehicle_item: ConstraintLayout get() = findViewById(R.id.vehicle_item)
