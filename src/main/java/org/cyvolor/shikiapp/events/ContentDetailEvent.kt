/*
 * Groups the detail screens' events by screen: those at the top serve every detail screen, Media
 * serves anime and manga, and Character, User and Person serve their own screens. Nested sealed
 * interfaces let a handler match one group and ignore the rest, as CharacterViewModel and
 * UserState.on do when they fall through to doing nothing.
 */
package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.models.ui.MangaKind
import org.cyvolor.shikiapp.utils.enums.UserMenu

/** Actions of the detail screens; a Show* event both opens and closes what it names. */
sealed interface ContentDetailEvent {
    data object ShowComments : ContentDetailEvent
    data object ShowSheet : ContentDetailEvent
    data object OpenLink : ContentDetailEvent

    sealed interface Media : ContentDetailEvent {
        data object ShowRelated : Media
        data object ShowCharacters : Media
        data object ShowAuthors : Media
        data object ShowLinks : Media
        data object ShowRate : Media
        data object ShowSimilar : Media
        data object ShowStats : Media
        data object ChangeRate : Media

        sealed interface Manga : Media {
            /**
             * Carries the MangaKind, whereas the anime toggle carries nothing.
             */
            data class ToggleFavourite(val kind: MangaKind) : Manga
        }

        sealed interface Anime : Media {
            data object ToggleFavourite : Anime
        }
    }

    sealed interface Character : ContentDetailEvent {
        data object ShowSeyu : Character
        data object ToggleFavourite : Character
    }

    sealed interface User : ContentDetailEvent {
        /** Opens the list of [menu]; no menu closes it. */
        data class PickMenu(val menu: UserMenu?) : User
        data object ShowDialogToggleFriend : User
        data object ShowDialogs : User
        data object ShowSettings : User
        /**
         * UserState.on flips the friend dialog on this event just as it does on
         * ShowDialogToggleFriend.
         */
        data object ToggleFriend : User
    }

    sealed interface Person : ContentDetailEvent {
        data object ShowWorks : Person
        data class ToggleFavourite(val kind: String) : Person
    }
}
