package com.elvera.aiko.navigation.ui.home.pager.vehicle

// Default visibility callback that ignores the value
internal val fabVisibilityCallback: (Boolean) -> Unit = { _ -> }
