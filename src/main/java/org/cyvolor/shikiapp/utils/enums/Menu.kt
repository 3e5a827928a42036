package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The top-level screens, each an entry of the bottom bar. */
enum class Menu(val route: Screen, val title: Int, val icon: Int) {
    CALENDAR(Screen.Calendar, R.string.text_calendar, R.drawable.vector_calendar),
    CATALOG(Screen.Catalog(), R.string.text_catalog, R.drawable.vector_catalog),
    PROFILE(Screen.Profile(), R.string.text_profile, R.drawable.vector_user)
}
