/*
 * Supplies the activity's default ViewModel factory as a no-argument function, read again on each
 * invoke.
 */
package com.elvera.aiko.navigation.ui.home.pager.vehicle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactory(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
