package org.cyvolor.shikiapp.models.states

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.SheetState

/** The state of the anime and manga screens. */
data class MangaState(
    val showComments: Boolean = false,
    val showRelated: Boolean = false,
    val showCharacters: Boolean = false,
    val showAuthors: Boolean = false,
    val showSimilar: Boolean = false,
    val showStats: Boolean = false,
    val showSheet: Boolean = false,
    val showRate: Boolean = false,
    val showLinks: Boolean = false,
    val sheetBottom: SheetState = sheetState(),
    val sheetLinks: SheetState = sheetState(),
    val lazyCharacters: LazyListState = LazyListState(),
    val lazyAuthors: LazyListState = LazyListState(),
    val lazySimilar: LazyGridState = LazyGridState()
)
