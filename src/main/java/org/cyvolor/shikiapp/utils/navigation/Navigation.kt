/*
 * Builds the app's navigation graph and its bottom bar, both keyed by the Screen routes.
 * Navigation maps each route class to its screen, starting at the calendar, and hands every screen
 * navigateTo as its way to open others. BottomNavigationBar draws one item per Menu entry and
 * marks the item whose route class matches the current entry. navigateTo is the shared entry
 * point, so bar clicks and in-screen links follow the same stack rules.
 */
package org.cyvolor.shikiapp.utils.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import org.cyvolor.shikiapp.screens.AnimeScreen
import org.cyvolor.shikiapp.screens.CalendarScreen
import org.cyvolor.shikiapp.screens.MangaScreen
import org.cyvolor.shikiapp.screens.CatalogScreen
import org.cyvolor.shikiapp.screens.CharacterScreen
import org.cyvolor.shikiapp.screens.ClubScreen
import org.cyvolor.shikiapp.screens.PersonScreen
import org.cyvolor.shikiapp.screens.ProfileScreen
import org.cyvolor.shikiapp.screens.UserScreen
import org.cyvolor.shikiapp.utils.enums.Menu
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.extensions.isCurrentRoute

@Composable
fun Navigation(navigator: NavHostController, bottomNavigationBar: NavigationBarVisibility, modifier: Modifier) {
    // The calendar sits at the bottom of the stack, so popping to the start destination in
    // navigateTo always leaves it beneath.
    NavHost(navigator, startDestination = Screen.Calendar, modifier = modifier) {
        composable<Screen.Calendar> { CalendarScreen(navigator::navigateTo) }
        // The deep link lets the login redirect reopen the profile, with the nullable code
        // argument filled from the link's query.
        composable<Screen.Profile>(deepLinks = listOf(navDeepLink<Screen.Profile>(basePath = "app://login"))) {
            ProfileScreen(navigator::navigateTo, bottomNavigationBar)
        }
        // Detail screens also get navigateUp, so they can leave themselves.
        composable<Screen.User> { UserScreen(navigator::navigateTo, navigator::navigateUp) }
        // Only the catalog is handed its decoded route here, so the filters a caller put into
        // Screen.Catalog reach the screen.
        composable<Screen.Catalog> { CatalogScreen(it.toRoute(), navigator::navigateTo) }
        composable<Screen.Anime> { AnimeScreen(navigator::navigateTo, navigator::navigateUp) }
        composable<Screen.Manga> { MangaScreen(navigator::navigateTo, navigator::navigateUp) }
        composable<Screen.Character> { CharacterScreen(navigator::navigateTo, navigator::navigateUp) }
        composable<Screen.Person> { PersonScreen(navigator::navigateTo, navigator::navigateUp) }
        composable<Screen.Club> { ClubScreen(navigator::navigateTo, navigator::navigateUp) }
    }
}

@Composable
fun BottomNavigationBar(currentEntry: NavBackStackEntry?, isVisible: Boolean, navigation: (Screen) -> Unit) {
    AnimatedVisibility(isVisible) {
        NavigationBar {
            // Selection compares route classes, not values: after Screen.Catalog(studio = "2")
            // opens, the Catalog item stays marked, because its class equals that of
            // Menu.CATALOG's Screen.Catalog().
            Menu.entries.forEach {
                NavigationBarItem(
                    selected = isCurrentRoute(currentEntry, it.route::class),
                    onClick = { navigation(it.route) },
                    icon = { Icon(painterResource(it.icon), null) },
                    label = { Text(stringResource(it.title)) }
                )
            }
        }
    }
}

/** Opens [screen]; a menu screen replaces the stack above the start. */
fun NavHostController.navigateTo(screen: Screen) = navigate(screen) {
    // This is data-class equality, so only the exact menu routes count: Screen.Catalog() matches,
    // while Screen.Catalog(studio = "2") and Screen.Profile(code = ...) do not and are pushed like
    // any other screen.
    if (Menu.entries.any { it.route == screen }) {
        // Clearing down to the start keeps the calendar under the menu screen, and single top
        // stops a repeated tap from stacking a copy of the screen already shown.
        popUpTo(graph.findStartDestination().id)
        launchSingleTop = true
    }
}
