package org.cyvolor.shikiapp.utils.extensions

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import org.cyvolor.shikiapp.utils.navigation.Screen
import kotlin.reflect.KClass

class NavigationBarVisibility {
    private var visible by mutableStateOf(true)

    /** Hides the bar when [hide] is true, shows it otherwise. */
    fun toggle(hide: Boolean) {
        visible = !hide
    }

    fun isVisible() = visible
    fun show() = toggle(false)
    fun hide() = toggle(true)
}

@Composable
fun rememberNavigationBarVisibility() = remember { NavigationBarVisibility() }

fun isCurrentRoute(entry: NavBackStackEntry?, route: KClass<out Screen>) =
    entry?.destination?.hasRoute(route) == true

/** Opens a deep link's destination above the start; a link that matches no destination is left unhandled. */
fun NavHostController.safeDeepLink(intent: Intent) {
    intent.data?.let { runCatching { navigate(it, navOptions { popUpTo(graph.findStartDestination().id) }) } }
}
