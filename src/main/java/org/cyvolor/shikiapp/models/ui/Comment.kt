/*
 * One comment with its author's id, nickname and avatar, and its date as text.
 */
package org.cyvolor.shikiapp.models.ui

data class Comment(val id: Long, val userId: Long, val nickname: String, val avatar: String, val body: String, val date: String)
