/*
 * Keeps the app's settings in one private SharedPreferences file: the sign-in token, user id,
 * server address, theme, dynamic colours, list view, image cache size and language. Plain values
 * are read and written straight through on each access. Theme, colours, list view and cache size
 * are flows built by the private flow helper, which emit the stored value at once and again
 * whenever their key changes. The language is saved by setLocale, which recreates an activity, and
 * changeLanguage then gives a context set to it; with no language saved, the context is returned
 * unchanged.
 */
package org.cyvolor.shikiapp.di

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.content.edit
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.cyvolor.shikiapp.utils.enums.ListView
import org.cyvolor.shikiapp.utils.enums.Theme
import java.util.Locale

/** The app's one [Preferences], made by [org.cyvolor.shikiapp.App] before any activity. */
lateinit var preferences: Preferences

class Preferences(context: Context) {
    val app: SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)

    var token: String?
        get() = app.getString(TOKEN, null)
        set(value) = app.edit { putString(TOKEN, value) }

    /**
     * 0 when no user id has been stored.
     */
    var userId: Long
        get() = app.getLong(USER_ID, 0L)
        set(value) = app.edit { putLong(USER_ID, value) }

    /** The web API's address: the site by default; tests and the start example point it at the stub server. */
    val baseUrl: String
        get() = app.getString(BASE_URL, null) ?: "https://shikimori.one"

    /**
     * Stored as the constant's name and read back with valueOf; with nothing stored, the flow
     * starts at SYSTEM.
     */
    val theme = flow(THEME) { Theme.valueOf(getString(THEME, null) ?: Theme.SYSTEM.name) }
    val dynamicColors = flow(DYNAMIC_COLORS) { getBoolean(DYNAMIC_COLORS, false) }
    val listViewFlow = flow(LIST_VIEW) { ListView.valueOf(getString(LIST_VIEW, null) ?: ListView.COLUMN.name) }
    /**
     * In megabytes, 16 by default; App turns 16 into 16 × 1024 × 1024 = 16,777,216 bytes of disk
     * cache.
     */
    val cacheFlow = flow(CACHE) { getInt(CACHE, 16) }

    /**
     * Each setter writes through edit, which fires the listener of the matching flow so that it
     * emits the new value.
     */
    fun setTheme(value: Theme) = app.edit { putString(THEME, value.name) }
    fun setDynamicColors(value: Boolean) = app.edit { putBoolean(DYNAMIC_COLORS, value) }
    fun setListView(value: ListView) = app.edit { putString(LIST_VIEW, value.name) }
    fun setCacheSize(value: Int) = app.edit { putInt(CACHE, value) }

    /**
     * Returns the stored tag, or else the first locale of the current configuration as a tag such
     * as en-US.
     */
    fun getLanguage(context: Context): String =
        app.getString(LANGUAGE, null) ?: context.resources.configuration.locales[0].toLanguageTag()

    /** Stores the language and recreates the activity, whose attachBaseContext then applies it. */
    fun setLocale(context: Context, tag: String) {
        app.edit { putString(LANGUAGE, tag) }
        (context as? Activity)?.recreate()
    }

    fun changeLanguage(context: Context): Context {
        val tag = app.getString(LANGUAGE, null) ?: return context
        // The configuration is copied so that the given context's own configuration stays as it
        // was.
        val config = Configuration(context.resources.configuration).apply { setLocale(Locale.forLanguageTag(tag)) }
        return context.createConfigurationContext(config)
    }

    private fun <T> flow(key: String, read: SharedPreferences.() -> T): Flow<T> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, changed ->
            if (changed == key) trySend(prefs.read())
        }
        // The current value goes out first, so a collector has one before any change.
        trySend(app.read())
        app.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { app.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        const val BASE_URL = "base_url"
        private const val TOKEN = "token"
        private const val USER_ID = "user_id"
        private const val THEME = "theme"
        private const val DYNAMIC_COLORS = "dynamic_colors"
        private const val LIST_VIEW = "list_view"
        private const val CACHE = "cache"
        private const val LANGUAGE = "language"
    }
}
