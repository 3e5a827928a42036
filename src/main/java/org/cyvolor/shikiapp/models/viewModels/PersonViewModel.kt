/*
 * Shows one person, loaded by the id in the navigation route as soon as the view model is created.
 * load maps the API's person into Person, including works, characters, paged comments and a
 * favourite flag that starts as a known value. onEvent flips the screen's toggles in PersonState,
 * emits the open-link signal, or flips the favourite through the base class. Events it does not
 * know are ignored.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.update
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.PersonState
import org.cyvolor.shikiapp.models.ui.Person
import org.cyvolor.shikiapp.models.ui.list.profile
import org.cyvolor.shikiapp.models.ui.list.toRelated
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.AsyncData
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.navigation.Screen

class PersonViewModel(handle: SavedStateHandle) : DetailViewModel<Person, PersonState>(PersonState()) {
    private val id = handle.toRoute<Screen.Person>().id

    init {
        loadData()
    }

    /**
     * The name is kept only when it differs from the shown name, so the screen does not print the
     * same name twice.
     */
    override suspend fun load() = with(Api.person(id)) {
        Person(shown, name.takeIf { it != shown }, japanese, Api.absolute(image.original), jobTitle, birthday,
            deceasedOn, groupedRoles, works.map { it.toRelated() },
            characters.map { it.profile() },
            website.orEmpty(), Api.absolute(url), kind, comments("Person", id), AsyncData.Success(favoured))
    }

    fun onEvent(event: ContentDetailEvent) {
        when (event) {
            // Each show event inverts its own flag, so sending the same event twice restores the
            // previous state.
            ContentDetailEvent.ShowComments -> _state.update { it.copy(showComments = !it.showComments) }
            ContentDetailEvent.ShowSheet -> _state.update { it.copy(showSheet = !it.showSheet) }
            ContentDetailEvent.OpenLink -> openLink()
            ContentDetailEvent.Media.ShowCharacters -> _state.update { it.copy(showCharacters = !it.showCharacters) }
            ContentDetailEvent.Person.ShowWorks -> _state.update { it.copy(showWorks = !it.showWorks) }
            is ContentDetailEvent.Person.ToggleFavourite -> (response.value as? Response.Success)?.let {
                toggleFavourite(it.data.favoured, { copy(favoured = it) }) { add -> Api.favourite("Person", id, add, event.kind) }
            }
            else -> Unit
        }
    }
}
