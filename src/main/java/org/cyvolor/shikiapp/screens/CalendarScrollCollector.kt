package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Receives a page and calls [onScroll] when it differs from the pager's settled page.
 */
class CalendarScrollCollector(
    private val pagerState: PagerState,
    private val scope: CoroutineScope
) {
    suspend operator fun invoke(page: Int) {
        // onScroll runs only when page differs from settledPage; an equal page does nothing.
        if(page != pagerState.settledPage) {
            onScroll(
                scope,
                pagerState,
                page
            )
        }
    }
}
