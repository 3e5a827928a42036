package org.cyvolor.shikiapp.network.response

/** A value that loads on its own, within an already loaded screen. */
sealed interface AsyncData<out T> {
    /** The value once loaded, null while loading. */
    val value: T? get() = (this as? Success)?.data

    data object Loading : AsyncData<Nothing>
    data class Success<T>(val data: T) : AsyncData<T>
}
