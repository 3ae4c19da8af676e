// The views of custom_toast that VehicleDetailActivity.showStateToast reads by their ids.
package kotlinx.android.synthetic.main.custom_toast.view

import android.view.View
import android.widget.TextView
import com.elvera.aiko.R

val View.custom_toast_message: TextView get() = findViewById(R.id.custom_toast_message)
val View.custom_toast_message_ign: TextView get() = findViewById(R.id.custom_toast_message_ign)
