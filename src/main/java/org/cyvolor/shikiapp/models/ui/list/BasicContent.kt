package org.cyvolor.shikiapp.models.ui.list

/** A title, a character or a club in a club's lists. */
data class BasicContent(val id: String, val title: String, val poster: String)
