package org.cyvolor.shikiapp.models.states

import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.utils.enums.UserMenu

data class UserState(
    val menu: UserMenu? = null,
    val showComments: Boolean = false,
    val showDialogs: Boolean = false,
    val showSettings: Boolean = false,
    val showDialogToggleFriend: Boolean = false
) {
    /** The state after [event]; a Show* event opens what it names, or closes it. */
    fun on(event: ContentDetailEvent) = when (event) {
        ContentDetailEvent.ShowComments -> copy(showComments = !showComments)
        is ContentDetailEvent.User.PickMenu -> copy(menu = event.menu)
        ContentDetailEvent.User.ShowDialogs -> copy(showDialogs = !showDialogs)
        ContentDetailEvent.User.ShowSettings -> copy(showSettings = !showSettings)
        ContentDetailEvent.User.ShowDialogToggleFriend, ContentDetailEvent.User.ToggleFriend -> copy(showDialogToggleFriend = !showDialogToggleFriend)
        else -> this
    }
}

val UserState.showFriends get() = menu == UserMenu.FRIENDS
val UserState.showClubs get() = menu == UserMenu.CLUBS
val UserState.showFavourite get() = menu == UserMenu.FAVOURITES
val UserState.showHistory get() = menu == UserMenu.HISTORY

/** The messages overlay: the open conversation's [dialogId] (the nickname) and [userId], the text to send, the dialog to delete. */
data class UserMessagesState(val dialogId: String? = null, val userId: Long? = null, val text: String = "", val toDeleteId: String? = null)

val UserMessagesState.showDialogDelete get() = toDeleteId != null
