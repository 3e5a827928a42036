/*
 * Serializable title shapes from the API: short list entries, full details, calendar entries, user
 * rates, relations, roles and links. Every image field defaults to an empty Image, so a missing
 * image key still decodes. TitleShort and TitleDetail implement Named and take their display name
 * from shown, which prefers the Russian name.
 */
package org.cyvolor.shikiapp.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Image(val original: String? = null)

/** What the API names in two languages; [shown] is the Russian name where there is one. */
interface Named {
    val name: String
    /**
     * A blank russian counts as missing: russian = "  " or null gives name, and russian = "X"
     * gives "X".
     */
    val russian: String?
    val shown get() = russian?.ifBlank { null } ?: name
}

/** An anime, manga or ranobe as the API lists it. */
@Serializable
data class TitleShort(
    val id: Long,
    override val name: String,
    override val russian: String? = null,
    val image: Image = Image(),
    val kind: String? = null,
    val score: String? = null,
    @SerialName("aired_on") val airedOn: String? = null
) : Named

/**
 * nextEpisodeAt has no default, so an entry without next_episode_at fails to decode.
 */
@Serializable
data class CalendarEntry(
    @SerialName("next_episode_at") val nextEpisodeAt: String,
    val anime: TitleShort
)

@Serializable
data class NamedId(val id: Long, val name: String)

@Serializable
data class Stat(val name: String, val value: Int)

/**
 * score, chapters and episodes become 0 when absent, but status must always be present.
 */
@Serializable
data class UserRateDto(val id: Long, val score: Int = 0, val status: String, val chapters: Int = 0, val episodes: Int = 0)

/** An anime or a manga as the API gives one. */
@Serializable
data class TitleDetail(
    val id: Long,
    override val name: String,
    override val russian: String? = null,
    val image: Image = Image(),
    val url: String,
    val kind: String = "",
    val score: String = "",
    val status: String = "",
    val episodes: Int = 0,
    val volumes: Int = 0,
    val chapters: Int = 0,
    @SerialName("aired_on") val airedOn: String? = null,
    @SerialName("released_on") val releasedOn: String? = null,
    val description: String? = null,
    val genres: List<NamedId>? = null,
    val studios: List<NamedId> = emptyList(),
    val publishers: List<NamedId> = emptyList(),
    @SerialName("rates_statuses_stats") val statusesStats: List<Stat> = emptyList(),
    @SerialName("user_rate") val userRate: UserRateDto? = null,
    val favoured: Boolean = false
) : Named

/**
 * relation is required; anime and manga are optional and default to null.
 */
@Serializable
data class RelatedDto(val relation: String, val anime: TitleShort? = null, val manga: TitleShort? = null)

/**
 * roles must be present, while character and person may each be missing.
 */
@Serializable
data class RoleDto(val roles: List<String>, val character: ProfileShort? = null, val person: ProfileShort? = null)

@Serializable
data class LinkDto(val kind: String, val url: String)
