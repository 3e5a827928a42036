/*
 * A loading, success or error result; Nothing types let Loading and Error fit any Response.
 */
package org.cyvolor.shikiapp.network.response

sealed interface Response<out T, out E> {
    data object Loading : Response<Nothing, Nothing>
    data class Success<T>(val data: T) : Response<T, Nothing>
    data class Error<E>(val error: E) : Response<Nothing, E>
}
