package org.cyvolor.shikiapp.utils.navigation

import kotlinx.serialization.Serializable

/** Every route the app opens, for navigation-compose's type-safe API. */
@Serializable
sealed interface Screen {
    @Serializable data object Calendar : Screen
    @Serializable data class Anime(val id: String) : Screen
}
