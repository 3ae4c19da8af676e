/*
 * Supplies the activity's ViewModelStore as a no-argument function, read again on each invoke.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
