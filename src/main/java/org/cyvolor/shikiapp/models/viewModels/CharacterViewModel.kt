/*
 * Loads a character screen for the id in its route, starting at creation, and turns the screen's
 * events into state changes or a favourite toggle.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.update
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.CharacterState
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.ui.list.profile
import org.cyvolor.shikiapp.models.ui.list.toRelated
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.AsyncData
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.navigation.Screen

class CharacterViewModel(handle: SavedStateHandle) : DetailViewModel<Character, CharacterState>(CharacterState()) {
    private val id = handle.toRoute<Screen.Character>().id

    init {
        loadData()
    }

    /**
     * Image and url are made absolute, a missing description becomes empty, and the favourite
     * state arrives already loaded.
     */
    override suspend fun load() = with(Api.character(id)) {
        Character(shown, japanese, altname, Api.absolute(image.original),
            description.orEmpty(), Api.absolute(url), titles.map { it.toRelated() },
            seyu.map { it.profile() },
            comments("Character", id), AsyncData.Success(favoured))
    }

    fun onEvent(event: ContentDetailEvent) {
        when (event) {
            ContentDetailEvent.ShowComments -> _state.update { it.copy(showComments = !it.showComments) }
            ContentDetailEvent.ShowSheet -> _state.update { it.copy(showSheet = !it.showSheet) }
            ContentDetailEvent.OpenLink -> openLink()
            ContentDetailEvent.Media.ShowRelated -> _state.update { it.copy(showRelated = !it.showRelated) }
            ContentDetailEvent.Character.ShowSeyu -> _state.update { it.copy(showSeyu = !it.showSeyu) }
            // Acts only once the character has loaded; before that, or after an error, the event
            // is ignored.
            ContentDetailEvent.Character.ToggleFavourite -> (response.value as? Response.Success)?.let {
                // Passes the current favourite state, how to put a new one into the Character, and
                // the call to make, which is told whether to add. Inside the middle lambda, it is
                // the new state, not the response.
                toggleFavourite(it.data.favoured, { copy(favoured = it) }) { add -> Api.favourite("Character", id, add) }
            }
            else -> Unit
        }
    }
}
