/*
 * Catalog screen: a paged grid or list of titles with a filter drawer. The route's filters are
 * passed once to CatalogNavigationHandler. Drawer events from the model go to
 * CatalogDrawerEventHandler, and the drawer's open state lives in CatalogState. The layout follows
 * the listView preference. A failed first load shows an error screen with retry. The grid ends in
 * a spinner while loading, or an empty message when CatalogHasItems reports no items.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.states.CatalogState
import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel
import org.cyvolor.shikiapp.ui.templates.BasicContentItem
import org.cyvolor.shikiapp.ui.templates.CatalogGridItem
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.utils.enums.CatalogItem
import org.cyvolor.shikiapp.utils.enums.ListView
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Each pair holds the status value sent in FilterEvent.SetStatus and the string shown on its chip.
 */
private val STATUSES = listOf("anons" to R.string.text_anons, "ongoing" to R.string.text_ongoing, "released" to R.string.text_released)

@Composable
fun CatalogScreen(route: Screen.Catalog, onNavigate: (Screen) -> Unit) {
    val model = viewModel<CatalogViewModel>()
    val state = model.state.collectAsStateWithLifecycle()
    val items = model.list.collectAsLazyPagingItems()
    val focus = LocalFocusManager.current
    // Rebuilt when the focus manager or the state holder changes; every drawerEvent from the model
    // goes through it.
    val drawerHandler = remember(focus, state) { CatalogDrawerEventHandler(focus, state) }
    LaunchedEffect(model) { model.drawerEvent.collect { drawerHandler(it) } }
    // The route's filters are applied once, not again when the screen comes back from a title.
    val navigationHandler = remember(model) { CatalogNavigationHandler(model) }
    // rememberSaveable keeps the flag across activity recreation too, so the route is not applied
    // again then.
    var applied by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(route) {
        if (!applied) navigationHandler(route)
        applied = true
    }
    val hasItems = remember { CatalogHasItems() }
    // It starts as true, so the empty message cannot show before the first count; it is recomputed
    // on each itemCount change.
    val notEmpty by produceState(true, items.itemCount) { value = hasItems(items.itemCount) }
    val item = state.value.item
    // The layout stays COLUMN until the preference emits its first value.
    val listView by preferences.listViewFlow.collectAsStateWithLifecycle(ListView.COLUMN)

    ModalNavigationDrawer({ ModalDrawerSheet { Filters(state.value, model) } }, drawerState = state.value.drawerState) {
        Scaffold(topBar = {
            TopAppBar({ Text(stringResource(item.title)) }, actions = {
                IconButton(remember(model) { CatalogDrawerClickHandler(model) }) { Icon(Icons.Outlined.FilterList, stringResource(R.string.text_filters)) }
            })
        }) { padding ->
            val refresh = items.loadState.refresh
            // A failed refresh replaces the whole grid, and retry runs the failed load again.
            if (refresh is LoadState.Error) return@Scaffold ErrorScreen(items::retry)
            // GRID fits as many columns of at least 112dp as the width allows; any other value
            // uses one column.
            LazyVerticalGrid(if (listView == ListView.GRID) GridCells.Adaptive(112.dp) else GridCells.Fixed(1), contentPadding = padding) {
                // Keys come from the title ids, so an id must not repeat across loaded pages.
                items(items.itemCount, items.itemKey { it.id }) { index ->
                    items[index]?.let {
                        // The ANIME item opens the anime screen; every other catalog item opens
                        // the manga screen.
                        val open = { onNavigate(if (item == CatalogItem.ANIME) Screen.Anime(it.id) else Screen.Manga(it.id)) }
                        // A blank score is passed as null.
                        if (listView == ListView.GRID) CatalogGridItem(it.title, it.poster, it.kind, it.score.ifBlank { null }, it.year, onClick = open)
                        else BasicContentItem(it.title, it.poster, Modifier.clickable(onClick = open))
                    }
                }
                // The spinner spans the full row while refreshing or appending. Otherwise the
                // empty text shows once notEmpty turns false.
                if (refresh is LoadState.Loading || items.loadState.append is LoadState.Loading)
                    item(span = { GridItemSpan(maxLineSpan) }) { LoadingScreen(Modifier.padding(8.dp)) }
                else if (!notEmpty) item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(stringResource(R.string.text_empty), Modifier.padding(32.dp))
                }
            }
        }
    }
}

@Composable
private fun Filters(state: CatalogState, model: CatalogViewModel) {
    // Keyed on state.title, so the field resets when the model's title changes. Until then, typing
    // changes only this local copy.
    var title by rememberSaveable(state.title) { mutableStateOf(state.title) }
    Column(Modifier.padding(16.dp), Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.text_search)) },
            singleLine = true, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions { model.onEvent(FilterEvent.SetTitle(title)) })
        Text(stringResource(R.string.text_kind), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CatalogItem.entries.forEach {
                // Choosing a kind goes through model.pick rather than onEvent.
                FilterChip(state.item == it, { model.pick(it) }, { Text(stringResource(it.title)) })
            }
        }
        Text(stringResource(R.string.text_status), style = MaterialTheme.typography.titleSmall)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when state.status equals its value, and clicking it sends that
            // value.
            STATUSES.forEach { (value, name) ->
                FilterChip(state.status == value, { model.onEvent(FilterEvent.SetStatus(value)) }, { Text(stringResource(name)) })
            }
        }
    }
}
