package org.cyvolor.shikiapp

import android.app.Application
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toOkioPath
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences

class App : Application(), SingletonImageLoader.Factory {
    override fun onCreate() {
        super.onCreate()
        // Made before any activity, so attachBaseContext can already read the stored language.
        preferences = Preferences(this)
    }

    /** The app's one image loader, its disk cache sized by the stored MB value. */
    override fun newImageLoader(context: PlatformContext) = ImageLoader.Builder(context).diskCache {
        DiskCache.Builder().directory(context.cacheDir.resolve("image_cache").toOkioPath())
            .maxSizeBytes(runBlocking { preferences.cacheFlow.first() } * 1024L * 1024L).build()
    }.build()
}
