/*
 * Checks the anime and manga screens against the stub. AnimeFromCalendarTest reaches an anime from
 * the calendar in MainActivity. TitleTest opens titles through the app's graph in a bare activity
 * and follows their tiles to the catalog, similar titles, statistics and links. It then creates,
 * changes and deletes a rate while reading the stub's stored rates. Tiles are reached by scrolling
 * the screen's list down to Similar and, where needed, scrolling the tile row itself.
 */
package org.cyvolor.shikiapp

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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

/** The anime screen as a person reaches it: a title of the calendar. */
@RunWith(RobolectricTestRunner::class)
class AnimeFromCalendarTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun calendarTitleOpensAnimeAndHidesTheBar() {
        compose.waitFor("Starlight Harbor")
        compose.onNodeWithText("Starlight Harbor").performClick()
        compose.waitFor("Blue Kite")
        // The bar's Calendar label no longer exists, which shows that opening a title hides the
        // bottom bar.
        compose.onNodeWithText("Calendar").assertDoesNotExist()
    }
}

@RunWith(RobolectricTestRunner::class)
class TitleTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Among the index-scrollable nodes that contain the Similar text, the last one is scrolled
     * until the scrollTo tile is composed.
     */
    private fun tiles(scrollTo: String) =
        compose.onAllNodes(hasScrollToIndexAction() and hasAnyDescendant(hasText("Similar"))).onLast().performScrollToNode(hasText(scrollTo))

    @Test fun manga() {
        compose.openInApp(Screen.Manga("1"))
        compose.waitFor("Harbor Lights")
        // The manga's publisher shows near the top, while its characters and people need
        // scrolling.
        compose.onNodeWithText("North Press").assertIsDisplayed()
        compose.scrollTo("Mira Tanaka")
        compose.scrollTo("Nao Fujii")
    }

    @Test fun publisherTileOpensCatalogOfThePublisher() {
        compose.openInApp(Screen.Manga("1"))
        compose.waitFor("Harbor Lights")
        compose.scrollTo("Similar")
        // The Publisher tile opens the catalog with the manga type and this title's publisher, and
        // that list leaves out both titles checked below.
        compose.onNodeWithText("Publisher").performClick()
        compose.waitFor("Manga")
        compose.onNodeWithText("Glass Orchard").assertDoesNotExist()
        compose.onNodeWithText("Salt Road").assertDoesNotExist()
    }

    @Test fun studioTileOpensCatalogOfTheStudio() {
        compose.openInApp(Screen.Anime("2"))
        compose.waitFor("Quiet Forge")
        compose.scrollTo("Similar")
        // The Studio tile opens the catalog of this anime's studio, which lists Clockwork Sea but
        // not Starlight Harbor.
        compose.onNodeWithText("Studio").performClick()
        compose.waitFor("Clockwork Sea")
        compose.onNodeWithText("Starlight Harbor").assertDoesNotExist()
    }

    @Test fun similarTitleOpensItsScreen() {
        compose.openInApp(Screen.Anime("1"))
        compose.waitFor("Blue Kite")
        compose.scrollTo("Similar")
        compose.onNodeWithText("Similar").performClick()
        // Winter Relay can match more than once, so the last match is clicked: the entry in the
        // list that Similar opened.
        compose.onAllNodesWithText("Winter Relay").onLast().performClick()
        compose.waitForIdle()
        compose.waitFor("Blue Kite")
        // This description text proves the screen now shows Winter Relay rather than the first
        // anime.
        compose.scrollTo("Winter Relay: a story told in 1 episodes.")
    }

    @Test fun statisticsAndLinksOpen() {
        compose.openInApp(Screen.Anime("1"))
        compose.waitFor("Blue Kite")
        compose.scrollTo("Similar")
        tiles("Statistics")
        // Statistics opens a view listing Planned among other entries; back closes it before the
        // sheet is used.
        compose.onNodeWithText("Statistics").performClick()
        compose.onNodeWithText("Planned").assertIsDisplayed()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.sheetButton().performClick()
        compose.onNodeWithText("Links").performClick()
        compose.onNodeWithText("Official site").performClick()
        // Official site starts a view intent for the stub's link, which is read back from
        // Robolectric's record.
        val intent = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/anime/1", intent.data.toString())
    }

    @Test fun rateIsCreatedChangedAndDeleted() {
        // The token is stored before opening, so the screen starts signed in.
        preferences.token = "token"
        compose.openInApp(Screen.Manga("2"))
        compose.waitFor("Glass Orchard")
        compose.sheetButton().performClick()
        compose.onNodeWithText("Add to list").performClick()
        compose.onNodeWithText("Completed").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { stub.server.rates.isNotEmpty() }
        // The status value's toString keeps quotes, as a JSON string value does, so trim removes
        // them before comparing.
        assertEquals("completed", stub.server.rates.values.single()["status"].toString().trim('"'))
        compose.sheetButton().performClick()
        // Once a rate exists, the sheet offers Change rate instead of Add to list.
        compose.waitFor("Change rate")
        compose.onNodeWithText("Change rate").performClick()
        compose.onNodeWithText("Dropped").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { stub.server.rates.values.single()["status"].toString() == "\"dropped\"" }
        compose.sheetButton().performClick()
        compose.waitFor("Change rate")
        compose.onNodeWithText("Change rate").performClick()
        compose.onNodeWithContentDescription("Delete").performClick()
        // Delete removes the stub's only rate, and the sheet goes back to offering Add to list.
        compose.waitUntil(10_000) { stub.server.rates.isEmpty() }
        compose.sheetButton().performClick()
        compose.waitFor("Add to list")
        assertTrue(stub.server.rates.isEmpty())
    }
}
