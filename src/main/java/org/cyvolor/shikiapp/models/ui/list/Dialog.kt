package org.cyvolor.shikiapp.models.ui.list

/** A message: in the dialog list the last one with [userId], in a conversation one of them, from [userId]. */
data class Dialog(val userId: Long, val nickname: String, val avatar: String, val body: String, val date: String)
