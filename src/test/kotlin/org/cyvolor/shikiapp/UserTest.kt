/*
 * Robolectric tests that drive the app's Compose screens against the stub server and check what
 * ends up in preferences, in the image loader and on the server. The screens covered are sign-in,
 * settings, the image cache, errors, user pages, friends and messages. In every class the stub
 * rule is the outer rule and the compose rule the inner one. JUnit therefore sets the stub up
 * before the activity launches and tears it down only after the activity is closed. The tests then
 * poll with waitFor or waitUntil for texts that come from the stub's data, such as harbor_fan, or
 * for changes that reach stub.server.
 */
package org.cyvolor.shikiapp

import android.content.ContentProvider
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.platform.app.InstrumentationRegistry
import coil3.SingletonImageLoader
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.utils.navigation.Screen
import androidx.compose.ui.test.ExperimentalTestApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The buttons of a top bar that have an icon and no text, in their order. */
private val iconButtons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    // An outer rule's setup runs first and its teardown last. Swapping the order would launch
    // MainActivity, and let it make its first calls, before the stub rule had run its setup.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun loginFromTheRedirectThenSignOut() {
        compose.onNodeWithText("Profile").performClick()
        compose.waitFor("Log in")
        // Delivers the redirect to the running activity as a VIEW intent, as a browser would after
        // sign-in. The assertion below shows how it is handled: code abc ends up as the stored
        // token token-abc, and user id 1 is stored with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, Intent(Intent.ACTION_VIEW, Uri.parse("app://login?code=abc")))
        compose.waitFor("harbor_fan")
        assertEquals("token-abc", preferences.token)
        assertEquals(1L, preferences.userId)
        // Going to Calendar and back checks that the signed-in profile is shown again after
        // navigating away, not only right after the redirect.
        compose.onNodeWithText("Calendar").performClick()
        compose.waitFor("All ongoing")
        compose.onNodeWithText("Profile").performClick()
        compose.waitFor("harbor_fan")
        // On the signed-in Profile bar, the first icon-only button is the one whose click brings
        // back Log in and clears the stored token.
        compose.onAllNodes(iconButtons)[0].performClick()
        compose.waitFor("Log in")
        assertEquals(null, preferences.token)
    }

    @Test fun settingsChangeThemeAndListView() {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>)
        compose.onNodeWithText("Profile").performClick()
        // The last icon-only button on the Profile bar opens the settings that list Theme and List
        // view.
        compose.onAllNodes(iconButtons).onLast().performClick()
        compose.onNodeWithText("Theme").performClick()
        compose.onNodeWithText("Dark").performClick()
        compose.onNodeWithText("List view").performClick()
        compose.onNodeWithText("Grid").performClick()
        // Lets the clicks settle before the stored preferences are read directly.
        compose.waitForIdle()
        // The choices are stored under the keys theme and list_view as the upper-case names DARK
        // and GRID, not as the labels shown.
        assertEquals("DARK", preferences.app.getString("theme", null))
        assertEquals("GRID", preferences.app.getString("list_view", null))
    }

    @Test fun imageLoaderCacheHasTheStoredSize() {
        preferences.setCacheSize(64)
        // The singleton is reset so the next get builds a new loader that reads the stored size. A
        // loader built earlier, for example when the activity launched, could keep its old cache.
        SingletonImageLoader.reset()
        // The stored size is in megabytes: 64 gives 64 × 1024 × 1024 = 67,108,864 bytes. The !!
        // fails the test if the loader has no disk cache.
        assertEquals(64L * 1024 * 1024, SingletonImageLoader.get(compose.activity).diskCache!!.maxSize)
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileErrorTest {
    /**
     * The stub server is not at this address, so the profile's first request fails and the screen
     * offers Retry.
     */
    private val stub = StubRule(address = "http://127.0.0.1:1")
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * The signed-in state is written straight into preferences, and the Profile screen is opened
     * without going through the sign-in redirect.
     */
    @Test fun networkErrorThenRetry() {
        preferences.token = "token"
        preferences.userId = 1
        compose.openInApp(Screen.Profile())
        compose.waitFor("Retry")
        // Points the app at the live stub server, so the same Retry click now loads the profile.
        stub.setAddress(stub.server.url)
        compose.onNodeWithText("Retry").performClick()
        compose.waitFor("harbor_fan")
    }
}

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class UserTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /** The top bar's buttons beside the comments one: back, the friend toggle, messages. */
    private val beside get() = compose.onAllNodes(hasClickAction() and hasAnySibling(hasContentDescription("Comments")) and !hasContentDescription("Comments"))

    /**
     * The app is always signed in as user 1. The argument is only the user page to open, so
     * signIn(3) shows user 3 to user 1.
     */
    private fun signIn(user: Long) {
        preferences.token = "token"
        preferences.userId = 1
        compose.openInApp(Screen.User(user))
    }

    /**
     * No sign-in here: user 2's page and its Friends tab load for a visitor, and harbor_fan is
     * listed among user 2's friends.
     */
    @Test fun user() {
        compose.openInApp(Screen.User(2))
        compose.waitFor("meadow_reader")
        compose.onNodeWithText("Iron flowers forever.").assertExists()
        compose.onNodeWithText("Friends").performClick()
        compose.waitFor("harbor_fan")
    }

    @Test fun friendToggleReachesTheStub() {
        signIn(3)
        compose.waitFor("quiet_reader")
        // Per the note on beside, index 1 is the friend toggle. The Yes that follows confirms it.
        beside[1].performClick()
        compose.onNodeWithText("Yes").performClick()
        // The server's own set is polled for up to 10 seconds, because the request is handled on
        // the server's thread and not on the UI's.
        compose.waitUntil(10_000) { 3L in stub.server.friends }
    }

    @Test fun messageSentShowsInTheConversation() {
        signIn(2)
        compose.waitFor("meadow_reader")
        // The last button beside the comments one opens the conversation with user 2.
        beside.onLast().performClick()
        compose.waitFor("Not yet, no spoilers!")
        // The few messages sit just above the input row, not at the top of the screen.
        val gap = compose.onNode(hasSetTextAction()).getUnclippedBoundsInRoot().top - compose.onNodeWithText("Not yet, no spoilers!").getUnclippedBoundsInRoot().bottom
        assertTrue(gap < 16.dp)
        val send = compose.onNode(iconButtons and hasAnySibling(hasSetTextAction()))
        // The send button stays disabled while the input is empty.
        send.assertIsNotEnabled()
        compose.onNodeWithText("Write a message").performTextInput("See you there")
        send.performClick()
        // The new message is appended last on the server. The body is a JSON string primitive,
        // whose toString keeps the quotes, hence the comparison with the quoted text.
        compose.waitUntil(10_000) { stub.server.messages.last()["body"].toString() == "\"See you there\"" }
        // The input field is excluded, so this matches only the sent message shown in the
        // conversation and not the text still being typed.
        compose.waitUntilAtLeastOneExists(hasText("See you there") and !hasSetTextAction(), 10_000)
    }

    @Test fun deletedDialogLeavesTheList() {
        preferences.token = "token"
        preferences.userId = 1
        compose.openInApp(Screen.Profile())
        compose.waitFor("harbor_fan")
        // The second icon-only button on the Profile bar opens the list of dialogs, which includes
        // one with quiet_reader.
        compose.onAllNodes(iconButtons)[1].performClick()
        compose.waitFor("quiet_reader")
        // The icon button inside quiet_reader's row deletes that dialog once Yes is pressed.
        compose.onNode(iconButtons and hasAnyAncestor(hasText("quiet_reader"))).performClick()
        compose.onNodeWithText("Yes").performClick()
        // toString of a JSON number gives 3 without quotes. This waits until no message from user
        // 3 is left on the server.
        compose.waitUntil(10_000) { stub.server.messages.none { it["from_id"].toString() == "3" } }
        compose.waitFor("meadow_reader")
        compose.onNodeWithText("quiet_reader").assertDoesNotExist()
    }
}
