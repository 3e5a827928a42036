/*
 * The club screen's state; menu holds at most one open list, which the properties below name.
 */
package org.cyvolor.shikiapp.models.states

import androidx.compose.material3.SheetState
import org.cyvolor.shikiapp.utils.enums.ClubMenu

data class ClubState(
    val menu: ClubMenu? = null,
    val showComments: Boolean = false,
    val showClubs: Boolean = false,
    val showFullImage: Boolean = false,
    val showBottomSheet: Boolean = false,
    val sheetState: SheetState = sheetState(),
    val isMember: Boolean = false,
    val image: String = ""
)

val ClubState.showMembers get() = menu == ClubMenu.MEMBERS
val ClubState.showImages get() = menu == ClubMenu.IMAGES
/**
 * True for every other list, which are the ones ClubViewModel.content pages.
 */
val ClubState.showContent get() = menu != null && !showMembers && !showImages
