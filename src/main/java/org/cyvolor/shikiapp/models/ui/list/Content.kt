package org.cyvolor.shikiapp.models.ui.list

import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.TitleShort

/** A title in a list: what its card shows and the id its screen opens with. */
data class Content(val id: String, val title: String, val poster: String, val score: String, val kind: String? = null, val year: String? = null)

fun TitleShort.toContent() =
    Content(id.toString(), shown, Api.absolute(image.original), score.orEmpty(), kind, airedOn?.take(4))
