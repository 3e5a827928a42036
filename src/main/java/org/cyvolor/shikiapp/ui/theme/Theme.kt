/*
 * Picks the app's colour scheme from two stored preferences, the theme mode and dynamic colours,
 * and wraps the content in MaterialTheme with that scheme.
 */
package org.cyvolor.shikiapp.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.utils.enums.Theme

/**
 * Dynamic colour schemes exist only from API level S (31) on.
 */
fun isDynamicColorAvailable() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/** Follows the stored theme and, where the system has them, dynamic colours. */
@Composable
fun Theme(content: @Composable () -> Unit) {
    // SYSTEM and false are used until the preference flows emit, and collection pauses while the
    // lifecycle is below STARTED.
    val theme by preferences.theme.collectAsStateWithLifecycle(Theme.SYSTEM)
    val dynamic by preferences.dynamicColors.collectAsStateWithLifecycle(false)
    val dark = when (theme) {
        Theme.SYSTEM -> isSystemInDarkTheme()
        Theme.LIGHT -> false
        Theme.DARK -> true
    }
    val context = LocalContext.current
    // Dynamic colours need both the setting and API 31. Otherwise the default dark or light scheme
    // is used, for example on API 30 with the setting on.
    val colors = when {
        dynamic && isDynamicColorAvailable() -> if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colors, content = content)
}
