/*
 * Adapts the view model into a (CalendarEvent) -> Unit function value that callers can hold
 * instead of the model.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.events.CalendarEvent
import org.cyvolor.shikiapp.models.viewModels.CalendarViewModel

/**
 * Forwards calendar events to [CalendarViewModel].
 */
class CalendarEventHandler(
    private val viewModel: CalendarViewModel
) : (CalendarEvent) -> Unit {
    override fun invoke(event: CalendarEvent) {
        viewModel.onEvent(event)
    }
}
