/*
 * Drives the club screen, opened through the app's graph, against the stub. It checks the
 * description, the lists the chips open, a full-size image, and joining and leaving. The
 * membership tests read both the stub's member sets and the toasts the screen posts, so they show
 * the request reaching the server and the feedback the user gets. Without a token the sheet offers
 * neither action, and nothing changes.
 */
package org.cyvolor.shikiapp

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class ClubTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private fun open() {
        compose.openInApp(Screen.Club(1))
        // The club's name shows once the club has loaded, so every test waits for it first.
        compose.waitFor("Lighthouse Watchers")
    }

    /** The top bar's last button, after back and comments: the sheet's. */
    private fun sheet() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onLast().performClick()

    @Test fun club() {
        open()
        // assertExists rather than displayed: the description only has to be in the tree.
        compose.onNodeWithText("We watch harbour stories together.").assertExists()
        // The Members chip loads the club's member list, which includes the stub's user.
        compose.onNodeWithText("Members").performClick()
        compose.waitFor("meadow_reader")
    }

    @Test fun contentChipOpensItsListAndATitle() {
        open()
        // The Characters chip lists characters, and clicking one of them navigates to its
        // character screen.
        compose.onNodeWithText("Characters").performClick()
        compose.waitFor("Oskar Vell")
        compose.onNodeWithText("Mira Tanaka").performClick()
        compose.waitFor("The Harbor Keeper")
    }

    /** Native graphics, so that the stub's image is decoded and has a height. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageOpensFullSize() {
        open()
        compose.onNodeWithText("Images").performClick()
        // The image is the one clickable that is neither a button nor a chip.
        val image = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)
        // The image node appears before its picture is decoded, so a second wait holds off the
        // click until the node has a height.
        compose.waitUntil(10_000) { compose.onAllNodes(image).fetchSemanticsNodes().isNotEmpty() }
        compose.waitUntil(10_000) { compose.onNode(image).fetchSemanticsNode().size.height > 0 }
        compose.onNode(image).performClick()
        // Exactly one dialog node means the full-size view opened over the screen.
        compose.onAllNodes(isDialog()).assertCountEquals(1)
    }

    /** User 1, signed in, is among club 1's members. */
    @Test fun leaveAndJoinWithAToken() {
        preferences.token = "token"
        open()
        sheet()
        compose.onNodeWithText("Leave").performClick()
        // Toasts are posted through the main looper, so each poll idles it before reading the
        // latest toast text.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "You left the club" }
        // Leaving shrinks club 1's members in the stub from 1 and 2 to 2 alone.
        assertEquals(setOf("2"), stub.server.members["1"])
        sheet()
        compose.onNodeWithText("Join").performClick()
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "You are a member now" }
        assertTrue("1" in stub.server.members["1"]!!)
    }

    @Test fun noTokenOffersNeitherJoinNorLeave() {
        open()
        sheet()
        // The Clubs entry shows that the sheet did open.
        compose.onNodeWithText("Clubs").assertExists()
        compose.onNodeWithText("Join").assertDoesNotExist()
        compose.onNodeWithText("Leave").assertDoesNotExist()
        // Membership stays as the stub starts it, and no toast was posted.
        assertEquals(setOf("1", "2"), stub.server.members["1"])
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }
}
