/*
 * Keeps app-wide string constants in a companion object, so callers read them as Constants.name
 * without creating an instance.
 */
package com.elvera.aiko.utils

class Constants {
    companion object {

        const val aikoUrl = "https://app.vendor.example/"
        /**
         * Some key values differ from their property names (token holds "userToken"), so anything
         * stored under them uses the value, not the name.
         */
        const val token = "userToken"
        const val logged = "userLogged"
        const val visibleGroups = "visible_groups"
        const val showAllGroups = "showAllGroups"
        const val userAccount = "userAccount"
        const val refreshToken = "refreshToken"
        const val tokenExp = "userTokenExp"
        const val pushToken = "pushToken"
    }
}
