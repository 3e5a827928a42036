/*
 * Loads the calendar screen at creation and on Reload, publishing Loading and then Success or
 * Error through response. It keeps the full-updates flag in state.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.CalendarEvent
import org.cyvolor.shikiapp.models.states.CalendarState
import org.cyvolor.shikiapp.models.ui.Calendar
import org.cyvolor.shikiapp.models.ui.list.toContent
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.Response
import java.time.OffsetDateTime

class CalendarViewModel : ViewModel() {
    private val _response = MutableStateFlow<Response<Calendar, Throwable>>(Response.Loading)
    val response = _response.asStateFlow()

    private val _state = MutableStateFlow(CalendarState())
    val state = _state.asStateFlow()

    init {
        loadData()
    }

    fun onEvent(event: CalendarEvent) = when (event) {
        CalendarEvent.Reload -> loadData()
        CalendarEvent.ShowFullUpdates -> _state.update { it.copy(showFullUpdates = !it.showFullUpdates) }
    }

    private fun loadData() {
        // Set before the launch, so a reload shows loading again at once.
        _response.value = Response.Loading
        viewModelScope.launch {
            _response.value = try {
                // A failed async call cancels this scope and is rethrown here, reaching the catch
                // below.
                coroutineScope {
                    // Both lists are fetched concurrently with the calendar call below.
                    val trending = async { Api.titles("animes", "status" to "ongoing", "order" to "popularity", "limit" to 10) }
                    val random = async { Api.titles("animes", "status" to "ongoing", "order" to "random", "limit" to 10) }
                    // Days are keyed by the date as written in nextEpisodeAt with its own offset,
                    // not the device's zone, and toSortedMap orders them earliest first.
                    val days = Api.calendar().groupBy { OffsetDateTime.parse(it.nextEpisodeAt).toLocalDate() }
                        .toSortedMap().map { (day, entries) -> day to entries.map { it.anime.toContent() } }
                    Response.Success(Calendar(trending.await().map { it.toContent() }, random.await().map { it.toContent() }, days))
                }
            } catch (e: CancellationException) {
                // Rethrown, so cancelling the scope ends the job rather than showing an error.
                throw e
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }
}
