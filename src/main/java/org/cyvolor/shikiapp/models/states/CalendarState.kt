/*
 * Whether the calendar shows its full updates list; ShowFullUpdates flips it.
 */
package org.cyvolor.shikiapp.models.states

data class CalendarState(val showFullUpdates: Boolean = false)
