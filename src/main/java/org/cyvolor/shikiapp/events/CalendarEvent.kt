/*
 * Two stateless singleton events that calendar handlers can match exhaustively by type.
 */
package org.cyvolor.shikiapp.events

sealed interface CalendarEvent {
    data object Reload : CalendarEvent
    data object ShowFullUpdates : CalendarEvent
}
