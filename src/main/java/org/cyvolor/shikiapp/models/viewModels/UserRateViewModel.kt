/*
 * Holds the rate dialog's form and sends it to the server. getRate fills the form from an existing
 * rate, and RateEvents change one field at a time. create, update and delete send the form or the
 * deletion through the private call helper, which runs onDone only after a request succeeds. The
 * stored type decides whether the form's progress is saved as episodes or chapters.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.RateEvent
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.utils.enums.LinkedType

/** The rate dialog's form. */
data class NewRate(val status: String = "planned", val score: Int = 0, val progress: Int = 0)

class UserRateViewModel : ViewModel() {
    private val _newRate = MutableStateFlow(NewRate())
    val newRate = _newRate.asStateFlow()
    /**
     * MANGA until getRate or create sets the type; update reads it to choose "Anime" or "Manga".
     */
    private var type = LinkedType.MANGA

    /** Fills the form from the user's [rate] of a title of [type]. */
    fun getRate(rate: UserRate, type: LinkedType) {
        this.type = type
        _newRate.value = NewRate(rate.status, rate.score, rate.progress)
    }

    /**
     * Each event replaces only its own field and leaves the rest of the form as it is.
     */
    fun onEvent(event: RateEvent) = _newRate.update {
        when (event) {
            is RateEvent.SetStatus -> it.copy(status = event.value)
            is RateEvent.SetScore -> it.copy(score = event.value)
            is RateEvent.SetProgress -> it.copy(progress = event.value)
        }
    }

    fun create(id: String, type: LinkedType, onDone: () -> Unit) {
        // The type is stored so that a later update on the same form sends the same rate type.
        this.type = type
        // Passing targetId makes saveRate post a new rate for that title.
        call(onDone) { with(newRate.value) { Api.saveRate(status, score, progress, type.rateType, targetId = id) } }
    }

    fun update(id: String, onDone: () -> Unit) = call(onDone) {
        // Passing the rate's id makes saveRate patch the existing rate.
        with(newRate.value) { Api.saveRate(status, score, progress, type.rateType, id = id) }
    }

    fun delete(id: String, onDone: () -> Unit) = call(onDone) { Api.deleteRate(id) }

    /** Runs [request] and calls [onDone] once the server has taken it; a failed request changes nothing. */
    private fun call(onDone: () -> Unit, request: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                request()
                // onDone runs only after the request returns without an exception; failures are
                // swallowed and the form is kept.
                onDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Unit
            }
        }
    }

    /**
     * Every type other than ANIME, including ranobe, is saved as a "Manga" rate.
     */
    private val LinkedType.rateType get() = if (this == LinkedType.ANIME) "Anime" else "Manga"
}
