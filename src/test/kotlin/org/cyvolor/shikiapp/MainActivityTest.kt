/*
 * Checks MainActivity's first screen under native graphics and writes a screenshot of it. StubRule
 * starts the server before the activity, so the calendar loads the stub's titles on launch.
 */
package org.cyvolor.shikiapp

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /** The start: the bar shows the menu and the calendar the stub's titles; also the start example's screenshot. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        compose.waitFor("Starlight Harbor")
        // Calendar is the start route, so its bar item is the selected one.
        compose.onNode(isSelectable() and hasText("Calendar")).assertIsSelected()
        compose.onNodeWithText("Trending").assertIsDisplayed()
        // The path is relative to the test's working directory.
        val file = File("target/screenshot.png")
        // captureToImage needs native graphics; PNG is lossless, so the quality of 100 has no
        // effect.
        file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the first screen: ${file.absolutePath}")
    }
}
