/*
 * Shows one manga or ranobe through TitleViewModel's "mangas" endpoints, with comments and
 * favourites typed "Manga". The id comes from the navigation route, and the load starts when the
 * view model is created. The shared title details are wrapped into Manga together with the kind,
 * the first publisher, and the volume and chapter counts. Of the screen events, only the favourite
 * toggle is handled here.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.toRoute
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.ui.Company
import org.cyvolor.shikiapp.models.ui.Manga
import org.cyvolor.shikiapp.models.ui.MangaKind
import org.cyvolor.shikiapp.models.ui.TitleDetails
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

class MangaViewModel(handle: SavedStateHandle) : TitleViewModel<Manga>("mangas", "Manga") {
    override val id = handle.toRoute<Screen.Manga>().id

    init {
        loadData()
    }

    /**
     * Kind is matched by enum name ignoring case, so "manga" or "MANGA" both give MANGA; an
     * unknown kind also falls back to MANGA.
     */
    override suspend fun load() = load { title, details ->
        Manga(details, MangaKind.entries.firstOrNull { it.name.equals(title.kind, true) } ?: MangaKind.MANGA,
            title.publishers.firstOrNull()?.let { Company(it.id.toString(), it.name) }, title.volumes.toString(), title.chapters.toString())
    }

    override fun Manga.details() = details
    override fun Manga.with(details: TitleDetails) = copy(details = details)

    override fun onOwnEvent(event: ContentDetailEvent) {
        if (event is ContentDetailEvent.Media.Manga.ToggleFavourite)
            // The favourite type depends on the event's kind and not on the loaded data: RANOBE
            // gives "Ranobe", every other kind gives "Manga".
            toggleFavourite(if (event.kind.linkedType == LinkedType.RANOBE) "Ranobe" else "Manga")
    }
}
