package org.cyvolor.shikiapp.models.ui

/** The signed-in user's rate of a title. */
data class UserRate(val id: Long, val score: Int, val status: String, val chapters: Int, val volumes: Int, val episodes: Int)
