package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.ui.templates.CalendarOngoingCard

/**
 * Renders the item at the given index as a CalendarOngoingCard; a click passes it to [onNavigate].
 */
class CalendarRandomItem(
    private val items: List<Content>,
    private val onNavigate: (Content) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be below items.size, else IndexOutOfBoundsException is thrown.
        val item = items[index]
        // The click captures the item itself, so onNavigate receives this element.
        CalendarOngoingCard(
            title = item.title,
            score = item.score,
            poster = item.poster,
            onClick = { onNavigate(item) }
        )
    }
}
