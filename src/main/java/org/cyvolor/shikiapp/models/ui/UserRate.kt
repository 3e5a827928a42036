package org.cyvolor.shikiapp.models.ui

/** The signed-in user's rate of a title; [progress] counts chapters or episodes. */
data class UserRate(val id: Long, val score: Int, val status: String, val progress: Int)
