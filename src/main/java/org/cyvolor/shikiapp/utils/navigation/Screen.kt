package org.cyvolor.shikiapp.utils.navigation

import kotlinx.serialization.Serializable
import org.cyvolor.shikiapp.utils.enums.LinkedType

/** Every route the app opens, for navigation-compose's type-safe API. */
@Serializable
sealed interface Screen {
    @Serializable data object Calendar : Screen
    /** The own profile; the login redirect brings the [code] to exchange for a token. */
    @Serializable data class Profile(val code: String? = null) : Screen
    @Serializable data class Catalog(
        val linkedType: LinkedType? = null,
        val studio: String? = null,
        val publisher: String? = null,
        val showOngoing: Boolean? = null
    ) : Screen
    @Serializable data class Anime(val id: String) : Screen
    @Serializable data class Manga(val id: String) : Screen
    @Serializable data class Character(val id: String) : Screen
    @Serializable data class Person(val id: Long) : Screen
    @Serializable data class User(val id: Long) : Screen
    @Serializable data class Club(val id: Long) : Screen
}
