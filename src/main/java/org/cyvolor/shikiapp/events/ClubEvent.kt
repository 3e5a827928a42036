package org.cyvolor.shikiapp.events

import org.cyvolor.shikiapp.utils.enums.ClubMenu

sealed interface ClubEvent {
    data object JoinClub : ClubEvent
    data object LeaveClub : ClubEvent
    /** Opens the list of [type]; no type closes it. */
    data class PickItem(val type: ClubMenu? = null) : ClubEvent
    data object ShowBottomSheet : ClubEvent
    data object ShowClubs : ClubEvent
    data object ShowComments : ClubEvent
    /** Opens [url] full size; no url closes it. */
    data class ShowFullImage(val url: String? = null) : ClubEvent
}
