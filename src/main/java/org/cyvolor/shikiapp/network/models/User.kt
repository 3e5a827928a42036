/*
 * Serializable user shapes from the API: profiles, history entries, messages, dialogs and the
 * access-token reply. Timestamps stay the raw created_at strings. Optional keys fall back to null,
 * false or an empty list.
 */
package org.cyvolor.shikiapp.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Long,
    val nickname: String,
    val avatar: String? = null,
    val about: String? = null,
    @SerialName("in_friends") val inFriends: Boolean = false,
    val stats: List<Stat> = emptyList()
)

/**
 * target and targetType are optional, so a history entry without a linked title still decodes.
 */
@Serializable
data class HistoryDto(val description: String, @SerialName("created_at") val createdAt: String, val target: TitleShort? = null,
    @SerialName("target_type") val targetType: String? = null)

@Serializable
data class MessageDto(val body: String, @SerialName("created_at") val createdAt: String, val from: UserShort)

@Serializable
data class DialogDto(@SerialName("target_user") val targetUser: UserShort, val message: MessageDto)

@Serializable
data class TokenDto(@SerialName("access_token") val accessToken: String)
