/*
 * Runs the shared load-and-show cycle of the detail screens. A subclass supplies load(), and
 * loadData runs it in viewModelScope, publishing Loading and then Success or Error on response,
 * while state holds the screen's own toggles. Later edits to the loaded data go through update,
 * which rewrites only a Success, so an edit made while a load is running or after it fails is
 * dropped. toggleFavourite uses update twice: once to show the favourite as pending and once to
 * settle it when the call returns. pagedComments turns API comment pages into UI comments and
 * caches them in the scope it is given.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.paging.pager
import org.cyvolor.shikiapp.network.response.AsyncData
import org.cyvolor.shikiapp.network.response.Response

/** What the detail screens' view models share: the loaded [T], the screen's state [S], links and comments. */
abstract class DetailViewModel<T, S>(initial: S) : ViewModel() {
    /**
     * Starts as Loading so the screen shows progress until the first load publishes a result.
     */
    private val _response = MutableStateFlow<Response<T, Throwable>>(Response.Loading)
    val response = _response.asStateFlow()

    protected val _state = MutableStateFlow(initial)
    val state = _state.asStateFlow()

    /**
     * CONFLATED keeps at most one unread signal, so several link requests made before the screen
     * collects fold into one; receiveAsFlow hands each signal to a single collector.
     */
    private val _openLink = Channel<Unit>(Channel.CONFLATED)
    /** Emits when the screen is to open the loaded page's link. */
    val openLink = _openLink.receiveAsFlow()

    protected abstract suspend fun load(): T

    fun loadData() {
        _response.value = Response.Loading
        viewModelScope.launch {
            _response.value = try {
                Response.Success(load())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cleared view model stops the load instead of
                // publishing it as an Error.
                throw e
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }

    /**
     * trySend never suspends; on this conflated channel it replaces any signal not yet received.
     */
    protected fun openLink() = _openLink.trySend(Unit)

    /**
     * Applies change to loaded data only; Loading and Error are passed through unchanged.
     */
    protected fun update(change: T.() -> T) = _response.update { if (it is Response.Success) Response.Success(it.data.change()) else it }

    protected fun comments(type: String, id: Any) = pagedComments(type, id, viewModelScope)

    /** Flips a loaded favourite through [call]; it shows loading meanwhile and keeps its value if the call fails. */
    protected fun toggleFavourite(favoured: AsyncData<Boolean>, set: T.(AsyncData<Boolean>) -> T, call: suspend (Boolean) -> Unit) {
        // With no known value, such as Loading or an earlier failure, there is nothing to flip, so
        // the call is skipped.
        val was = (favoured as? AsyncData.Success)?.data ?: return
        update { set(AsyncData.Loading) }
        viewModelScope.launch {
            val now = try {
                // The server is asked for the opposite of the old value; for example, was = true
                // sends false and, on success, shows false.
                call(!was)
                !was
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                was
            }
            // Written through update, so if the response left Success while the call ran, the
            // result is dropped.
            update { set(AsyncData.Success(now)) }
        }
    }
}

/** The comments on [type] [id], page by page, cached in [scope]. */
fun pagedComments(type: String, id: Any, scope: CoroutineScope): Flow<PagingData<Comment>> =
    pager { Api.comments(type, id, it) }.map { page ->
        page.map { Comment(it.id, it.user.id, it.user.nickname, Api.absolute(it.user.avatar), it.body, it.createdAt.take(10)) }
    }.cachedIn(scope)
