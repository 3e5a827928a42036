package org.cyvolor.shikiapp

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences
import org.junit.rules.ExternalResource
import stubs.StubServer

/** Starts the stub server and points the app's API address at it, before the activity starts. */
class StubRule(private val address: String? = null) : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        setAddress(address ?: server.url)
    }

    override fun after() = server.stop()

    fun setAddress(url: String) = preferences.app.edit().putString(Preferences.BASE_URL, url).commit()
}

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text), 10_000)
