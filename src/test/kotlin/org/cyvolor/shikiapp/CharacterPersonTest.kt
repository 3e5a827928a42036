/*
 * Opens character and person screens through the app's navigation graph in a bare activity and
 * checks what the stub serves. Covered are headers, descriptions, linked entries, comments, the
 * favourite toggle, sharing, and a retry after a failed load. openInApp navigates with navigateTo,
 * so the screens are reached the way in-app links reach them, without MainActivity and its bottom
 * bar.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CharacterPersonTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun character() {
        // The character id is a String route argument, while person ids are Long.
        compose.openInApp(Screen.Character("1"))
        compose.waitFor("Mira Tanaka")
        compose.onNodeWithText("The Harbor Keeper").assertIsDisplayed()
        compose.onNodeWithText("A lighthouse keeper who reads the stars.").assertIsDisplayed()
        // Linked titles and people sit lower in the list, so the list is scrolled to each of them
        // rather than checked as displayed.
        compose.scrollTo("Starlight Harbor")
        compose.scrollTo("Aya Morikawa")
    }

    @Test fun person() {
        compose.openInApp(Screen.Person(3))
        compose.waitFor("Nao Fujii")
        compose.onNodeWithText("Mangaka").assertIsDisplayed()
        compose.onNodeWithText("Story & Art").assertIsDisplayed()
        compose.scrollTo("Harbor Lights")
    }

    @Test fun commentsOpenWithTheStubs() {
        compose.openInApp(Screen.Character("1"))
        compose.waitFor("Mira Tanaka")
        // The Comments icon opens the stub's comments for this character, showing both the text
        // and its author.
        compose.onNodeWithContentDescription("Comments").performClick()
        compose.waitFor("Best keeper of the season.")
        compose.onNodeWithText("meadow_reader").assertIsDisplayed()
    }

    @Test fun favouriteToggleReachesTheStub() {
        // The token is stored before the screen opens, so the screen starts signed in.
        preferences.token = "token"
        compose.openInApp(Screen.Person(1))
        compose.waitFor("Aya Morikawa")
        compose.sheetButton().performClick()
        compose.onNodeWithText("Add to favourites").performClick()
        compose.waitFor("Remove from favourites")
        // The stub keys favourites by kind and id, so person 1 appears as Person/1, and removing
        // it leaves the set empty.
        assertTrue("Person/1" in stub.server.favourites)
        compose.onNodeWithText("Remove from favourites").performClick()
        compose.waitFor("Add to favourites")
        assertTrue(stub.server.favourites.isEmpty())
    }

    @Test fun shareOpensThePage() {
        compose.openInApp(Screen.Character("1"))
        compose.waitFor("Mira Tanaka")
        compose.sheetButton().performClick()
        compose.onNodeWithText("Share").performClick()
        compose.waitForIdle()
        // Robolectric records started activities, so the share intent is read back instead of
        // launched.
        val intent = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The shared page is built from the stored base address, which StubRule set to the stub's
        // url.
        assertEquals("${stub.server.url}/characters/1", intent.data.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class PersonErrorTest {
    /**
     * Loading fails at the first stored address; once the address points at the stub, Try again
     * must load the person.
     */
    private val stub = StubRule(address = "http://127.0.0.1:1")
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun failedLoadThenRetry() {
        compose.openInApp(Screen.Person(1))
        compose.waitFor("Try again")
        stub.setAddress(stub.server.url)
        compose.onNodeWithText("Try again").performClick()
        compose.waitFor("Aya Morikawa")
    }
}
