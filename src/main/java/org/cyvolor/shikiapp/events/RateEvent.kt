package org.cyvolor.shikiapp.events

/** Edits of the rate dialog's form. */
sealed interface RateEvent {
    data class SetStatus(val value: String) : RateEvent
    data class SetScore(val value: Int) : RateEvent
    data class SetProgress(val value: Int) : RateEvent
}
