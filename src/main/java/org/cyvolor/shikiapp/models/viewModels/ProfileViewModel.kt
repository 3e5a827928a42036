/*
 * Signs the user in and shows their own profile. loadData uses a stored token if there is one;
 * otherwise it exchanges the route's login code for a token and stores the token together with the
 * user id from whoami. It then loads the user through the shared loadUser, with paged comments.
 * The outcome is published as a LoginResponse. signOut clears what was stored and returns to
 * NotLogged, and onEvent passes screen events to UserState's on().
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.response.LoginResponse
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The own profile: logs in with the code of the login redirect, keeps the token and user id, and loads the user. */
class ProfileViewModel(handle: SavedStateHandle) : ViewModel() {
    private val code = handle.toRoute<Screen.Profile>().code

    private val _response = MutableStateFlow<LoginResponse>(LoginResponse.NotLogged)
    val response = _response.asStateFlow()

    private val _state = MutableStateFlow(UserState())
    val state = _state.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        // With neither a stored token nor a login code, the screen stays NotLogged and no request
        // is made.
        if (preferences.token == null && code == null) return
        _response.value = LoginResponse.Logging
        viewModelScope.launch {
            _response.value = try {
                // The code is exchanged only when no token is stored; later loads reuse the token
                // and skip the exchange.
                if (preferences.token == null) {
                    preferences.token = Api.token(code!!)
                    // whoami runs after the token is stored, because the client reads the token
                    // from preferences for every request.
                    preferences.userId = Api.whoami().id
                }
                LoginResponse.Logged(loadUser(preferences.userId, viewModelScope, pagedComments("User", preferences.userId, viewModelScope)))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Every failure, including a failed code exchange, is shown as NetworkError; a
                // token stored before the failure is kept.
                LoginResponse.NetworkError
            }
        }
    }

    fun signOut() {
        preferences.token = null
        // 0L stands for no signed-in user.
        preferences.userId = 0L
        _state.value = UserState()
        _response.value = LoginResponse.NotLogged
    }

    fun onEvent(event: ContentDetailEvent) = _state.update { it.on(event) }
}
