package org.cyvolor.shikiapp.models.data

data class UserBasic(val id: Long, val nickname: String, val avatar: String)

/** A club's image: [mainUrl] for the grid, [originalUrl] full size. */
data class ClubImages(val mainUrl: String, val originalUrl: String)
