/*
 * Which parts of the person screen are open, with its sheet's state.
 */
package org.cyvolor.shikiapp.models.states

import androidx.compose.material3.SheetState

data class PersonState(
    val showComments: Boolean = false,
    val showCharacters: Boolean = false,
    val showWorks: Boolean = false,
    val showSheet: Boolean = false,
    val sheetState: SheetState = sheetState()
)
