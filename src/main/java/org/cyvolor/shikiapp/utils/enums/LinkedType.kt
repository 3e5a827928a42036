package org.cyvolor.shikiapp.utils.enums

import kotlinx.serialization.Serializable

/** The kind of title a rate, a route or a publisher filter is linked to. */
@Serializable
enum class LinkedType { ANIME, MANGA, RANOBE }
