/*
 * Serializable shapes for characters, people, users and comments as the API returns them.
 * Snake_case keys map through @SerialName. A field with a default may be missing from the JSON and
 * still decode; a field without one must be present. ProfileShort, CharacterDetail and
 * PersonDetail implement Named, so each gets its display name from shown.
 */
package org.cyvolor.shikiapp.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A character or a person as the API lists it. */
@Serializable
data class ProfileShort(val id: Long, override val name: String, override val russian: String? = null, val image: Image = Image()) : Named

/**
 * The role string is read from character_role; anime and manga are both optional and default to
 * null.
 */
@Serializable
data class RoleTitle(@SerialName("character_role") val role: String, val anime: TitleShort? = null, val manga: TitleShort? = null)

@Serializable
data class CharacterDetail(
    val id: Long,
    override val name: String,
    override val russian: String? = null,
    val japanese: String? = null,
    val altname: String? = null,
    val image: Image = Image(),
    val url: String,
    val description: String? = null,
    val favoured: Boolean = false,
    val seyu: List<ProfileShort> = emptyList(),
    val titles: List<RoleTitle> = emptyList()
) : Named

/**
 * When their keys are missing, jobTitle decodes as an empty string and kind as "person".
 * groupedRoles keeps the nested string lists exactly as sent.
 */
@Serializable
data class PersonDetail(
    val id: Long,
    override val name: String,
    override val russian: String? = null,
    val japanese: String? = null,
    val image: Image = Image(),
    val url: String,
    @SerialName("job_title") val jobTitle: String = "",
    val kind: String = "person",
    val birthday: String? = null,
    @SerialName("deceased_on") val deceasedOn: String? = null,
    val website: String? = null,
    val favoured: Boolean = false,
    @SerialName("grouped_roles") val groupedRoles: List<List<String>> = emptyList(),
    val characters: List<ProfileShort> = emptyList(),
    val works: List<RoleTitle> = emptyList()
) : Named

@Serializable
data class UserShort(val id: Long, val nickname: String, val avatar: String? = null)

/**
 * createdAt stays the raw string from the API; nothing here parses it.
 */
@Serializable
data class CommentDto(val id: Long, val body: String, @SerialName("created_at") val createdAt: String, val user: UserShort)
