package org.cyvolor.shikiapp.models.ui.list

import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.ProfileShort
import org.cyvolor.shikiapp.network.models.RoleTitle
import org.cyvolor.shikiapp.network.models.TitleShort
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A linked title: what its card shows, how it is linked ([relation]) and the route it opens. */
data class Related(val title: String, val poster: String, val relation: String, val route: Screen)

/** A character or a person in a list; [id] opens its screen. */
data class Profile(val id: String, val name: String, val image: String)

fun ProfileShort.profile() = Profile(id.toString(), shown, Api.absolute(image.original))

fun RoleTitle.toRelated() = related(role, anime, manga)

/** The anime or, where there is none, the manga, linked by [relation]. */
fun related(relation: String, anime: TitleShort?, manga: TitleShort?) = (anime ?: manga)!!.toContent().let {
    Related(it.title, it.poster, relation, if (anime != null) Screen.Anime(it.id) else Screen.Manga(it.id))
}
