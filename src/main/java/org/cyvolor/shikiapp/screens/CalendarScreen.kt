/*
 * Calendar screen. It loads Calendar through CalendarViewModel and shows the loading, error or
 * loaded view; the error retries by sending Reload. The loaded view lists trending and random
 * titles in horizontal rows. Below them comes a tabbed pager with one page per day, and tabs and
 * pager share one PagerState. The full update list is drawn over everything while
 * state.showFullUpdates is set, and it closes by sending ShowFullUpdates. Every opened title goes
 * to the anime screen.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.CalendarEvent
import org.cyvolor.shikiapp.models.ui.Calendar
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.viewModels.CalendarViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.CalendarOngoingCard
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.navigation.Screen
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(onNavigate: (Screen) -> Unit) {
    val model = viewModel<CalendarViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Remembered per model, so recompositions reuse one handler instance.
    val onEvent = remember(model) { CalendarEventHandler(model) }
    // Remembered per onNavigate; it opens any Content as an anime screen by its id.
    val open = remember(onNavigate) { { content: Content -> onNavigate(Screen.Anime(content.id)) } }

    Scaffold(topBar = { TopAppBar({ Text(stringResource(R.string.text_calendar)) }) }) { padding ->
        Box(Modifier.padding(top = padding.calculateTopPadding())) {
            when (val result = response) {
                is Response.Loading -> LoadingScreen()
                is Response.Error -> ErrorScreen { onEvent(CalendarEvent.Reload) }
                is Response.Success -> CalendarView(result.data, onEvent, open, onNavigate)
            }
        }
    }
    (response as? Response.Success)?.let { if (state.showFullUpdates) FullUpdates(it.data.days, onEvent, open) }
}

@Composable
private fun CalendarView(data: Calendar, onEvent: (CalendarEvent) -> Unit, open: (Content) -> Unit, onNavigate: (Screen) -> Unit) {
    // Both item builders are remembered per data and rebuilt only when new calendar data arrives.
    val trending = remember(data) { CalendarTrendingItem(data.trending, open) }
    val random = remember(data) { CalendarRandomItem(data.random, open) }
    // The page count is read from days.size, so the pager has one page per day.
    val pagerState = rememberPagerState { data.days.size }
    val scope = rememberCoroutineScope()
    // The collector shares pagerState with the tab row, so a tab click moves the same pager the
    // row reads its selection from.
    val collector = remember(pagerState) { CalendarScrollCollector(pagerState, scope) }
    val currentPage = remember(pagerState) { CalendarCurrentPage(pagerState) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Title(stringResource(R.string.text_trending), Modifier.weight(1f))
                TextButton({ onNavigate(Screen.Catalog(showOngoing = true)) }) { Text(stringResource(R.string.text_all_ongoing)) }
            }
        }
        // Each row draws item i by calling the remembered builder with index i.
        item { LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) { items(data.trending.size) { with(trending) { invoke(it) } } } }
        item { Title(stringResource(R.string.text_random)) }
        item { LazyRow(contentPadding = PaddingValues(horizontal = 8.dp)) { items(data.random.size) { with(random) { invoke(it) } } } }
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Title(stringResource(R.string.text_updates), Modifier.weight(1f))
                TextButton({ onEvent(CalendarEvent.ShowFullUpdates) }) { Text(stringResource(R.string.text_show_all)) }
            }
        }
        // With no days, the tab row is left out and the pager below has zero pages.
        if (data.days.isNotEmpty()) item {
            PrimaryScrollableTabRow(currentPage(), edgePadding = 8.dp) {
                // Only the date of each pair is used here; each tab's label comes from that date.
                data.days.forEachIndexed { index, (day, _) ->
                    Tab(index == currentPage(), { scope.launch { collector(index) } }, text = { Text(day.label()) })
                }
            }
        }
        item {
            // Page n shows the content of days[n] as wrapping cards, and a card click opens that
            // title.
            HorizontalPager(pagerState, verticalAlignment = Alignment.Top) { page ->
                FlowRow(Modifier.fillMaxWidth().padding(8.dp)) {
                    data.days[page].second.forEach { CalendarOngoingCard(it.title, it.score, it.poster) { open(it) } }
                }
            }
        }
    }
}

/** Every coming episode, day by day; back or the bar's icon closes it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FullUpdates(days: List<Pair<LocalDate, List<Content>>>, onEvent: (CalendarEvent) -> Unit, open: (Content) -> Unit) {
    // close sends ShowFullUpdates, the same event the show-all button sends.
    val close = { onEvent(CalendarEvent.ShowFullUpdates) }
    // While this list is composed, back closes it instead of leaving the screen.
    BackHandler(onBack = close)
    Scaffold(topBar = {
        TopAppBar({ Text(stringResource(R.string.text_updates)) }, navigationIcon = { NavigationIcon(close) })
    }) { padding ->
        LazyColumn(contentPadding = padding) {
            // Each day adds a header item followed by one clickable row per title.
            days.forEach { (day, list) ->
                item { Title(day.label()) }
                items(list) { ListItem({ Text(it.title) }, Modifier.clickable { open(it) }) }
            }
        }
    }
}

@Composable
private fun Title(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium)

/**
 * Gives the short weekday name, the day of month without padding and the short month name, in the
 * default locale.
 */
private fun LocalDate.label() = format(DateTimeFormatter.ofPattern("EEE, d MMM"))

/** Scrolls [pagerState] to [page] in [scope], so a tab's click returns at once. */
fun onScroll(scope: CoroutineScope, pagerState: PagerState, page: Int) {
    // launch returns at once; the animation runs in scope and stops if scope is cancelled.
    scope.launch { pagerState.animateScrollToPage(page) }
}
