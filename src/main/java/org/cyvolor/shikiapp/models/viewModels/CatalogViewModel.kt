/*
 * Lists the catalog page by page, with the filters kept in one StateFlow. Each new state value
 * starts a new pager through flatMapLatest, which cancels the former one, and cachedIn shares the
 * pages within viewModelScope. Drawer signals pass through an unbounded channel that the screen
 * reads as a flow.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.cyvolor.shikiapp.events.DrawerEvent
import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.states.CatalogState
import org.cyvolor.shikiapp.models.ui.list.toContent
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.paging.PAGE_SIZE
import org.cyvolor.shikiapp.network.paging.pager
import org.cyvolor.shikiapp.utils.enums.CatalogItem

class CatalogViewModel : ViewModel() {
    private val _state = MutableStateFlow(CatalogState())
    val state = _state.asStateFlow()

    /**
     * Unbounded, so trySend never fails for lack of room; receiveAsFlow hands each event to one
     * collector only.
     */
    private val _drawerEvent = Channel<DrawerEvent>(Channel.UNLIMITED)
    val drawerEvent = _drawerEvent.receiveAsFlow()

    /** The picked type's titles, page by page, with the current filters (the drawer's state is one object). */
    @OptIn(ExperimentalCoroutinesApi::class)
    val list = _state.flatMapLatest { filters ->
        pager { page ->
            Api.titles(filters.item.path, "page" to page, "limit" to PAGE_SIZE, "order" to "popularity",
                "status" to filters.status, "studio" to filters.studio, "publisher" to filters.publisher,
                "search" to filters.title.ifBlank { null })
        }.map { data -> data.map { it.toContent() } }
    }.cachedIn(viewModelScope)

    fun onDrawerClick() {
        _drawerEvent.trySend(DrawerEvent.Click)
    }

    /**
     * A StateFlow drops a value equal to the current one, so setting the same studio again starts
     * no new list. SetStatus toggles: with "ongoing" set, SetStatus("ongoing") clears it and
     * SetStatus("released") replaces it.
     */
    fun onEvent(event: FilterEvent) = when (event) {
        is FilterEvent.SetStudio -> _state.update { it.copy(studio = event.value) }
        is FilterEvent.SetPublisher -> _state.update { it.copy(publisher = event.value) }
        is FilterEvent.SetStatus -> _state.update { it.copy(status = event.value.takeUnless { _ -> it.status == event.value }) }
        is FilterEvent.SetTitle -> {
            _state.update { it.copy(title = event.value) }
            // A title search also sends Clear to the drawer.
            _drawerEvent.trySend(DrawerEvent.Clear)
        }
    }

    /** Picks the type to list; a studio or publisher filter belongs to the former type and is dropped. */
    fun pick(item: CatalogItem) = _state.update { it.copy(item = item, studio = null, publisher = null) }
}
