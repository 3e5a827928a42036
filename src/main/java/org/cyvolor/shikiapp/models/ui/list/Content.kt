package org.cyvolor.shikiapp.models.ui.list

import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.AnimeShort

/** A title in a list: what its card shows and the id its screen opens with. */
data class Content(val id: String, val title: String, val poster: String, val score: String)

fun AnimeShort.toContent() = Content(id.toString(), russian?.ifBlank { null } ?: name, Api.image(image.original), score.orEmpty())
