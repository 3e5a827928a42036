package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.pager.PagerState

/**
 * Returns the current page of the [pagerState].
 */
class CalendarCurrentPage(
    private val pagerState: PagerState
) : () -> Int {
    /**
     * Reads currentPage on every call, never a value captured at construction.
     */
    override fun invoke(): Int {
        return pagerState.currentPage
    }
}
