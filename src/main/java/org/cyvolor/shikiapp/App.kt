package org.cyvolor.shikiapp

import android.app.Application
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Made before any activity, so attachBaseContext can already read the stored language.
        preferences = Preferences(this)
    }
}
