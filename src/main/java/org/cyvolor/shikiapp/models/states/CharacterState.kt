/*
 * Which parts of the character screen are open; CharacterViewModel flips each flag on its Show
 * event.
 */
package org.cyvolor.shikiapp.models.states

import androidx.compose.material3.SheetState

data class CharacterState(
    val showComments: Boolean = false,
    val showRelated: Boolean = false,
    val showSeyu: Boolean = false,
    val showSheet: Boolean = false,
    val sheetState: SheetState = sheetState()
)
