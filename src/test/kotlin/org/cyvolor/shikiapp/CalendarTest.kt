/*
 * Runs MainActivity's calendar start screen against the stub server under Robolectric. Each class
 * chains StubRule outside the compose rule, so the server runs and the API address is stored
 * before the activity starts. The tests then check the day tabs and the full updates view. The
 * error class checks recovery after a failed first load.
 */
package org.cyvolor.shikiapp

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Day tabs are nodes with the Tab role inside an index-scrollable container, so tabs elsewhere
     * on screen are not counted.
     */
    private val tabs get() = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab) and hasAnyAncestor(hasScrollToIndexAction()))

    @Test fun tabScrollsPager() {
        compose.waitFor("Starlight Harbor")
        // The first index-scrollable list is moved to item 5 before the tabs are looked up; with
        // the stub's data there are 4 tabs.
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(5)
        tabs.assertCountEquals(4)
        tabs[2].performClick()
        compose.waitForIdle()
        // Clicking the third tab moves the selection off the first one.
        tabs[2].assertIsSelected()
        tabs[0].assertIsNotSelected()
    }

    @Test fun fullUpdatesOpenAndClose() {
        compose.waitFor("Starlight Harbor")
        compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(4)
        // Show all opens a second view with its own Coming episodes heading, so that text appears
        // twice until back closes the view.
        compose.onNodeWithText("Show all").performClick()
        compose.onAllNodesWithText("Coming episodes").assertCountEquals(2)
        compose.onAllNodesWithText("Clockwork Sea").fetchSemanticsNodes().also { check(it.isNotEmpty()) }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onAllNodesWithText("Coming episodes").assertCountEquals(1)
    }
}

@RunWith(RobolectricTestRunner::class)
class CalendarErrorTest {
    /**
     * The address stored first makes loading fail, so the screen shows its Try again text.
     */
    private val stub = StubRule(address = "http://127.0.0.1:1")
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun errorThenReload() {
        compose.waitFor("Try again")
        // Pointing the stored address at the stub just before the retry shows that the retry reads
        // the address afresh.
        stub.setAddress(stub.server.url)
        compose.onNodeWithText("Try again").performClick()
        compose.waitFor("Starlight Harbor")
    }
}
