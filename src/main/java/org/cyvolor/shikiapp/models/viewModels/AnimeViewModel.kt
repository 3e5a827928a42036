/*
 * Loads an anime screen for the id in its route, starting at creation, and adds anime-only fields
 * to the shared details.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.ui.Anime
import org.cyvolor.shikiapp.models.ui.Company
import org.cyvolor.shikiapp.models.ui.TitleDetails
import org.cyvolor.shikiapp.utils.navigation.Screen

class AnimeViewModel(handle: SavedStateHandle) : TitleViewModel<Anime>("animes", "Anime") {
    override val id = handle.toRoute<Screen.Anime>().id

    init {
        loadData()
    }

    /**
     * The lambda gets the loaded title and its shared details; only the first studio is kept, and
     * none gives null.
     */
    override suspend fun load() = load { title, details ->
        Anime(details, title.kind.uppercase(), title.studios.firstOrNull()?.let { Company(it.id.toString(), it.name) }, title.episodes.toString())
    }

    override fun Anime.details() = details
    override fun Anime.with(details: TitleDetails) = copy(details = details)

    override fun onOwnEvent(event: ContentDetailEvent) {
        // Only the anime favourite is handled here, sent with the type Anime.
        if (event == ContentDetailEvent.Media.Anime.ToggleFavourite) toggleFavourite("Anime")
    }
}
