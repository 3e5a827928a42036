package org.cyvolor.shikiapp.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Image(val original: String? = null, val preview: String? = null)

/** An anime, manga or ranobe as the API lists it. */
@Serializable
data class TitleShort(
    val id: Long,
    val name: String,
    val russian: String? = null,
    val image: Image = Image(),
    val kind: String? = null,
    val score: String? = null,
    val status: String? = null,
    @SerialName("aired_on") val airedOn: String? = null
)

@Serializable
data class CalendarEntry(
    @SerialName("next_episode") val nextEpisode: Int,
    @SerialName("next_episode_at") val nextEpisodeAt: String,
    val anime: TitleShort
)
