/*
 * Shows the settings panel as a composable that slides over the caller's content while `visible`
 * is true. Each setting is read from a flow on `preferences` and written back through one of its
 * setter methods, and the rows recompose whenever those flows emit. The caller owns `visible` and
 * must set it to false inside `onBack`, because both the back gesture and the toolbar icon only
 * invoke that callback. Language handling depends on the API level: older releases pick from an
 * in-app list, newer ones open the system's per-app language page.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.zhanghai.compose.preference.ListPreference
import me.zhanghai.compose.preference.Preference
import me.zhanghai.compose.preference.ProvidePreferenceLocals
import me.zhanghai.compose.preference.SwitchPreference
import me.zhanghai.compose.preference.createPreferenceFlow
import me.zhanghai.compose.preference.preferenceCategory
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.theme.isDynamicColorAvailable
import org.cyvolor.shikiapp.utils.CACHE_LIST
import org.cyvolor.shikiapp.utils.enums.ListView
import org.cyvolor.shikiapp.utils.enums.Theme
import org.cyvolor.shikiapp.utils.extensions.displayRegionName
import org.cyvolor.shikiapp.utils.extensions.languageList
import org.cyvolor.shikiapp.utils.extensions.valueToText
import java.util.Locale

/**
 * Compose-реализация экрана настроек.
 *
 * Активируется поверх основного контента с анимацией [slideInHorizontally]/
 * [slideOutHorizontally]. Использует библиотеку [me.zhanghai.compose.preference]
 * для отрисовки карточек: ListView, Theme, DynamicColors, Language, Cache.
 */

// =============================================================================
// Settings Screen
// =============================================================================
@Composable
fun SettingsScreen(visible: Boolean, onBack: () -> Unit) {
    // The context is taken from the composition and reused by the valueToText lambdas, the
    // language getters and startActivity below.
    val context = LocalContext.current
    // Each initial value is shown only until the flow's first emission, so the first frame can
    // briefly show COLUMN, false, SYSTEM or 16 before the stored values arrive; collection pauses
    // while the lifecycle is below STARTED.
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle(initialValue = ListView.COLUMN)
    val dynamicColors by preferences.dynamicColors.collectAsStateWithLifecycle(initialValue = false)
    val theme by preferences.theme.collectAsStateWithLifecycle(initialValue = Theme.SYSTEM)
    // This number is displayed through the preference_cache_size_mb format string, both in the
    // summary and in every option of the list.
    val cacheSize by preferences.cacheFlow.collectAsStateWithLifecycle(initialValue = 16)

    // The handler is enabled only while the panel is visible, so a hidden panel lets the system
    // back event reach other handlers.
    BackHandler(visible, onBack)

    // The offset lambdas return the full width, so on a 1080 px screen the panel starts at x =
    // 1080 and slides to 0, then leaves the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally(initialOffsetX = { it }),
        exit = slideOutHorizontally(targetOffsetX = { it })
    ) {
        // The Scaffold's content padding is passed to the list below so that the first rows are
        // not drawn under the TopAppBar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.settings_title)) },
                    navigationIcon = { NavigationIcon(onBack) })
            },
        ) { padding ->
            ProvidePreferenceLocals(flow = createPreferenceFlow(preferences.app)) {
                // The rows sit inside preference locals built from preferences.app, but each row
                // receives its value explicitly from the flows collected above.
                LazyColumn(modifier = Modifier.padding(padding)) {
                    // ── Раздел «Отображение» ──────────────────────────
                    preferenceCategory(
                        key = "app_view",
                        title = { Text(stringResource(R.string.settings_view)) })
                    item {
                        // Positional arguments are value, onValueChange, values and title;
                        // choosing an entry calls setListView, and the summary follows once
                        // listViewFlow emits the new value.
                        ListPreference(
                            listView,
                            preferences::setListView,
                            ListView.entries,
                            {
                                Text(stringResource(R.string.settings_notifications_view_title))
                            },
                            summary = {
                                Text(stringResource(listView.title))
                            },
                            valueToText = { value ->
                                value.title.valueToText(context)
                            })
                    }

                    // ── Раздел «Система» ──────────────────────────────
                    preferenceCategory(
                        key = "app_system",
                        title = { Text(stringResource(R.string.settings_system)) })
                    item {
                        // Works like the list view row: the options are all Theme entries, and
                        // each label comes from the entry's title resource.
                        ListPreference(
                            theme,
                            preferences::setTheme,
                            Theme.entries,
                            {
                                Text(stringResource(R.string.settings_theme_title))
                            },
                            summary = {
                                Text(stringResource(theme.title))
                            },
                            valueToText = { value ->
                                value.title.valueToText(context)
                            })
                    }
                    item {
                        // When isDynamicColorAvailable() returns false, the switch is disabled but
                        // still shows the stored dynamicColors value.
                        SwitchPreference(
                            dynamicColors,
                            preferences::setDynamicColors,
                            {
                                Text(stringResource(R.string.settings_theme_dynamic_title))
                            },
                            enabled = isDynamicColorAvailable(),
                        )
                    }
                    item {
                        // With cacheSize = 16 the summary formats preference_cache_size_mb with
                        // 16; each entry of CACHE_LIST is formatted with the same resource for the
                        // dialog.
                        ListPreference(value = cacheSize,
                            onValueChange = preferences::setCacheSize,
                            values = CACHE_LIST,
                            title = { Text(stringResource(R.string.settings_cache_title)) },
                            summary = {
                                Text(stringResource(R.string.preference_cache_size_mb, cacheSize))
                            },
                            valueToText = { value ->
                                value.valueToText(context, R.string.preference_cache_size_mb)
                            })
                    }
                    item {
                        // TIRAMISU is API 33, so only devices below Android 13 take the in-app
                        // language list branch.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            // The language is not collected from a flow, so it is kept in local
                            // state seeded from getLanguage; remember holds it across
                            // recompositions, and it is read again if the lazy item leaves
                            // composition.
                            var language by remember { mutableStateOf(preferences.getLanguage(context)) }
                            // onValueChange updates the local state first so the summary changes
                            // at once, then passes the tag to setLocale; option labels come from
                            // Locale.forLanguageTag of each tag in languageList.
                            ListPreference(
                                value = language,
                                onValueChange = {
                                    language = it
                                    preferences.setLocale(context, it!!)
                                },
                                values = context.languageList,
                                title = { Text(stringResource(R.string.settings_notifications_language_title)) },
                                summary = { Text(Locale.forLanguageTag(language).displayRegionName) },
                                valueToText = { value ->
                                    AnnotatedString(Locale.forLanguageTag(value).displayRegionName)
                                })
                        } else {
                            // Since Android 13 the app language is chosen in the system settings
                            Preference(
                                title = { Text(stringResource(R.string.settings_notifications_language_title)) },
                                onClick = {
                                    val intent =
                                        Intent(Settings.ACTION_APP_LOCALE_SETTINGS).apply {
                                            // The package URI names this app, so
                                            // ACTION_APP_LOCALE_SETTINGS opens the language page
                                            // for this app rather than a general list.
                                            data = Uri.fromParts("package", context.packageName, null)
                                        }
                                    context.startActivity(intent)
                                })
                        }
                    }
                }
            }
        }
    }
}
