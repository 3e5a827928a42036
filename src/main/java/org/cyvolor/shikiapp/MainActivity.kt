/*
 * Hosts the app's Compose UI: a themed scaffold whose bottom bar and navigation host share one nav
 * controller. The controller created during composition is also stored in a field, so that deep
 * links arriving through onNewIntent use the same back stack. An effect re-runs on every back
 * stack change and toggles the bar depending on whether any menu route matches the current entry.
 * The base context is replaced through preferences before the activity attaches.
 */
package org.cyvolor.shikiapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.ui.theme.Theme
import org.cyvolor.shikiapp.utils.enums.Menu
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.extensions.isCurrentRoute
import org.cyvolor.shikiapp.utils.extensions.rememberNavigationBarVisibility
import org.cyvolor.shikiapp.utils.extensions.safeDeepLink
import org.cyvolor.shikiapp.utils.navigation.BottomNavigationBar
import org.cyvolor.shikiapp.utils.navigation.Navigation
import org.cyvolor.shikiapp.utils.navigation.navigateTo

class MainActivity : ComponentActivity() {
    /**
     * Set only inside the first composition, so onNewIntent depends on onCreate having composed;
     * reading an unset lateinit throws.
     */
    private lateinit var navigator: NavHostController
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            val navController = rememberNavController().apply {
                // rememberNavController returns the same instance on recomposition, so this
                // reassignment keeps the field pointing at one controller.
                navigator = this
            }
            val backStackEntryState = navController.currentBackStackEntryAsState()
            val bottomNavigationBar = rememberNavigationBarVisibility()
    
            // Hide the bottom bar on screens that are not top-level menu destinations
            LaunchedEffect(backStackEntryState.value) {
                // Passes true only when no Menu entry's route class matches the current entry, for
                // example on a detail screen.
                bottomNavigationBar.toggle(
                    Menu.entries.none { route ->
                        isCurrentRoute(
                            backStackEntryState.value,
                            route.route::class
                        )
                    }
                )
            }
            
            Theme {
                Scaffold(
                    bottomBar = {
                        BottomNavigationBar(
                            currentEntry = backStackEntryState.value,
                            isVisible = bottomNavigationBar.isVisible(),
                            navigation = remember(navigator) {
                                // Remembering the bound reference keyed on navigator hands the bar
                                // the same function object across recompositions.
                                navigator::navigateTo
                            }
                        )
                    },
                    content = { paddingValues ->
                        Navigation(
                            navigator = navController,
                            bottomNavigationBar = bottomNavigationBar,
                            modifier = Modifier.padding(paddingValues)
                        )
                    }
                )
            }
        }
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        navigator.safeDeepLink(intent)
    }
    
    override fun attachBaseContext(newBase: Context) {
        // The language is applied before attachment so resources resolve with it.
        super.attachBaseContext(preferences.changeLanguage(newBase))
    }
}
