/*
 * Sign-in states: not signed in, signing in, a network failure, or signed in with the loaded User.
 */
package org.cyvolor.shikiapp.network.response

import org.cyvolor.shikiapp.models.ui.User

sealed interface LoginResponse {
    data object NotLogged : LoginResponse
    data object Logging : LoginResponse
    data object NetworkError : LoginResponse
    data class Logged(val user: User) : LoginResponse
}
