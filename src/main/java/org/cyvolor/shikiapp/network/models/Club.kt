/*
 * Serializable club shapes read from the API. When the logo, description or membership keys are
 * missing, they decode as an empty Image, null and false.
 */
package org.cyvolor.shikiapp.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClubDto(
    val id: Long,
    val name: String,
    val logo: Image = Image(),
    val description: String? = null,
    @SerialName("is_member") val isMember: Boolean = false
)

@Serializable
data class ClubImageDto(@SerialName("original_url") val originalUrl: String, @SerialName("main_url") val mainUrl: String)
