/*
 * Checks the catalog screen against the stub's titles, both inside the app through the bottom bar
 * and on its own with a given route. CatalogTest picks a type and a search from the filter drawer,
 * switches the stored list view and follows the calendar's ongoing link. CatalogRouteTest hands
 * Screen.Catalog filters straight to CatalogScreen, the way title screens do when they open it.
 */
package org.cyvolor.shikiapp

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.screens.CatalogScreen
import org.cyvolor.shikiapp.utils.enums.ListView
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    private val stub = StubRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test fun listsPickedType() {
        compose.waitFor("Catalog")
        // Catalog here is the bottom bar item, so the click goes through navigateTo with the menu
        // route.
        compose.onNodeWithText("Catalog").performClick()
        compose.waitFor("Moss and Stone")
        compose.onNodeWithContentDescription("Filters").performClick()
        // Picking Manga reloads the list: a manga title appears, while the anime title and the
        // ranobe title disappear, so ranobe is not listed under manga.
        compose.onNodeWithText("Manga").performClick()
        compose.waitFor("Glass Orchard")
        compose.onNodeWithText("Moss and Stone").assertDoesNotExist()
        compose.onNodeWithText("The Quiet Archive").assertDoesNotExist()
    }

    @Test fun drawerOpensAndClosesFromIcon() {
        compose.onNodeWithText("Catalog").performClick()
        // The filter label stays hidden until the drawer is opened from the Filters icon.
        compose.onNodeWithText("Status").assertIsNotDisplayed()
        compose.onNodeWithContentDescription("Filters").performClick()
        compose.onNodeWithText("Status").assertIsDisplayed()
        // The open drawer covers the icon on this narrow screen, so its click is sent as the action.
        compose.onNodeWithContentDescription("Filters").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Status").assertIsNotDisplayed()
    }

    @Test fun noMatchShowsEmptyText() {
        compose.onNodeWithText("Catalog").performClick()
        compose.waitFor("Moss and Stone")
        compose.onNodeWithContentDescription("Filters").performClick()
        compose.onNodeWithText("Search").performTextInput("nothing like this")
        // The IME action submits the query, and a query that matches no title leads to the empty
        // text.
        compose.onNodeWithText("Search").performImeAction()
        compose.waitFor("Nothing here")
    }

    @Test fun storedListViewLaysOutTitles() {
        // The stored list view applies when the screen opens, and a later change applies without
        // reopening it.
        preferences.setListView(ListView.COLUMN)
        compose.onNodeWithText("Catalog").performClick()
        compose.waitFor("Winter Relay")
        // Bounds are read through lambdas, so each assertion sees the layout after the latest
        // preference change.
        val first = { compose.onNodeWithText("Starlight Harbor").fetchSemanticsNode().boundsInRoot }
        val second = { compose.onNodeWithText("Winter Relay").fetchSemanticsNode().boundsInRoot }
        // In the column layout the second title starts below the first, at the same left edge.
        assertTrue(second().top >= first().bottom && second().left == first().left)
        preferences.setListView(ListView.GRID)
        compose.waitForIdle()
        // In the grid both titles share a row, with the second starting to the right of the first.
        assertTrue(second().top == first().top && second().left >= first().right)
    }

    @Test fun ongoingFromCalendar() {
        compose.waitFor("All ongoing")
        // All ongoing on the calendar opens the catalog filtered to ongoing titles, so Winter
        // Relay, which is not ongoing in the stub, is absent.
        compose.onNodeWithText("All ongoing").performClick()
        compose.waitFor("Clockwork Sea")
        compose.onNodeWithText("Winter Relay").assertDoesNotExist()
        compose.onNodeWithText("Calendar").performClick()
        compose.waitFor("All ongoing")
        // The bar's Catalog item opens the unfiltered Screen.Catalog() rather than the ongoing
        // route, so Winter Relay shows again.
        compose.onNodeWithText("Catalog").performClick()
        compose.waitFor("Winter Relay")
    }
}

/** The filters a route carries, as the anime and manga screens open the catalog. */
@RunWith(RobolectricTestRunner::class)
class CatalogRouteTest {
    private val stub = StubRule()
    /**
     * A bare ComponentActivity is enough, since setContent shows CatalogScreen alone, with a
     * navigation callback that ignores every click.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private fun open(route: Screen.Catalog) = compose.setContent { CatalogScreen(route) {} }

    @Test fun studio() {
        // Studio 2 lists its titles and leaves out the stub's title from another studio.
        open(Screen.Catalog(studio = "2"))
        compose.waitFor("Clockwork Sea")
        compose.onNodeWithText("Iron Meadow").assertIsDisplayed()
        compose.onNodeWithText("Starlight Harbor").assertDoesNotExist()
    }

    @Test fun publisherOfManga() {
        // With the manga type, publisher 2 lists a manga title, while the ranobe title and Harbor
        // Lights are absent.
        open(Screen.Catalog(linkedType = LinkedType.MANGA, publisher = "2"))
        compose.waitFor("Glass Orchard")
        compose.onNodeWithText("The Quiet Archive").assertDoesNotExist()
        compose.onNodeWithText("Harbor Lights").assertDoesNotExist()
    }

    @Test fun publisherOfAnotherTypeListsRanobe() {
        // The ranobe type lists only publisher 2's ranobe title; the manga titles stay out.
        open(Screen.Catalog(linkedType = LinkedType.RANOBE, publisher = "2"))
        compose.waitFor("The Quiet Archive")
        compose.onNodeWithText("Glass Orchard").assertDoesNotExist()
        compose.onNodeWithText("Salt Road").assertDoesNotExist()
    }
}
