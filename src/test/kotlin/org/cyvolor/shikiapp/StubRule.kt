package org.cyvolor.shikiapp

import android.graphics.Bitmap
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.utils.extensions.rememberNavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Navigation
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.cyvolor.shikiapp.utils.navigation.navigateTo
import org.junit.rules.ExternalResource
import stubs.StubServer
import java.nio.ByteBuffer

/** Starts the stub server and points the app's API address at it, before the activity starts. */
class StubRule(private val address: String? = null) : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        // Under native graphics the runtime looks up NIO's buffer classes the first time it touches one;
        // from Coil's decoder threads that lookup fails and aborts the JVM, so touch one here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        server = StubServer().start()
        setAddress(address ?: server.url)
    }

    override fun after() = server.stop()

    fun setAddress(url: String) = preferences.app.edit().putString(Preferences.BASE_URL, url).commit()
}

@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text), 10_000)

/** Shows the app's navigation graph and opens [screen] in it, as the app's own links do. */
fun ComposeContentTestRule.openInApp(screen: Screen) {
    lateinit var navigator: NavHostController
    setContent {
        navigator = rememberNavController()
        Navigation(navigator, rememberNavigationBarVisibility(), Modifier)
    }
    runOnIdle { navigator.navigateTo(screen) }
}

/** The top bar's last button, beside the comments one: the sheet's. */
fun ComposeTestRule.sheetButton() =
    onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("Comments")) and !hasContentDescription("Comments")).onLast()

/** Scrolls the screen's list until [text] shows. */
fun ComposeTestRule.scrollTo(text: String) = onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))
