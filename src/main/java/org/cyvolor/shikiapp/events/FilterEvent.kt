package org.cyvolor.shikiapp.events

sealed interface FilterEvent {
    data class SetStudio(val value: String) : FilterEvent
    data class SetPublisher(val value: String) : FilterEvent
    /** Sets the status, or clears it when it is already [value]. */
    data class SetStatus(val value: String) : FilterEvent
    data class SetTitle(val value: String) : FilterEvent
}
