/*
 * Handles the signed-in user's messages: a dialog list and one open conversation. The dialog list
 * and the open conversation each have their own Response flow, and both are filled by the private
 * load helper. The state's dialogId holds the open conversation's nickname; when it is null, the
 * list is shown, and reload, loadMessages and sendMessage all depend on it. Sending a message or
 * deleting a dialog is followed by a reload of the affected list.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.UserShort
import org.cyvolor.shikiapp.network.response.Response

/** The signed-in user's messages: the dialog list and one conversation at a time. */
class UserMessagesViewModel : ViewModel() {
    private val _state = MutableStateFlow(UserMessagesState())
    val state = _state.asStateFlow()

    private val _response = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    /** The dialog list. */
    val response = _response.asStateFlow()

    /**
     * Messages are mapped into Dialog rows, so the conversation reuses the list's row type.
     */
    private val _messages = MutableStateFlow<Response<List<Dialog>, Throwable>>(Response.Loading)
    /** The open conversation, newest first. */
    val messages = _messages.asStateFlow()

    /**
     * Each row shows the other user, the last message and its date.
     */
    fun getDialogs() = load(_response) { Api.dialogs().map { dialog(it.targetUser, it.message.body, it.message.createdAt) } }

    fun getDialog(userId: Long, nickname: String) {
        // The nickname selects the conversation to load, and userId is the recipient for
        // sendMessage.
        _state.update { it.copy(dialogId = nickname, userId = userId) }
        loadMessages()
    }

    fun showDialogs() {
        _state.update { it.copy(dialogId = null, userId = null) }
        getDialogs()
    }

    fun reload() {
        // A null dialogId means the list is on screen, so the list is reloaded; otherwise the open
        // conversation is.
        if (state.value.dialogId == null) getDialogs() else loadMessages()
    }

    fun setText(text: String) = _state.update { it.copy(text = text) }

    fun sendMessage() {
        // The recipient and text are read before the request, so text typed while sending is not
        // what gets sent.
        val current = state.value
        viewModelScope.launch {
            try {
                Api.send(current.userId!!, current.text)
                // The text is cleared only after the server accepts the message; after a failure
                // it stays in the field.
                _state.update { it.copy(text = "") }
                loadMessages()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Unit
            }
        }
    }

    fun showDelete(id: String) = _state.update { it.copy(toDeleteId = id) }
    fun hideDelete() = _state.update { it.copy(toDeleteId = null) }

    fun deleteDialog() {
        // toDeleteId holds the dialog's nickname; with nothing marked, the call does nothing.
        val nickname = state.value.toDeleteId ?: return
        hideDelete()
        // The deletion and the refetch run as one load, so the list shows Loading throughout and
        // an Error if either step fails.
        load(_response) {
            Api.deleteDialog(nickname)
            Api.dialogs().map { dialog(it.targetUser, it.message.body, it.message.createdAt) }
        }
    }

    /**
     * Does nothing when no conversation is open.
     */
    private fun loadMessages() = state.value.dialogId?.let { nickname ->
        load(_messages) { Api.messages(nickname).map { dialog(it.from, it.body, it.createdAt) } }
    }

    /**
     * Only the first ten characters of the date string are kept.
     */
    private fun dialog(user: UserShort, body: String, date: String) = Dialog(user.id, user.nickname, Api.absolute(user.avatar), body, date.take(10))

    /**
     * Marks target as Loading, then publishes the request's list or its error into the same flow.
     */
    private fun load(target: MutableStateFlow<Response<List<Dialog>, Throwable>>, request: suspend () -> List<Dialog>) {
        target.value = Response.Loading
        viewModelScope.launch {
            target.value = try {
                Response.Success(request())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Response.Error(e)
            }
        }
    }
}
