/*
 * Shows another user's profile, loaded by the route's id when the view model is created. The
 * shared loadUser, also used by ProfileViewModel, fetches the user, clubs and favourites in
 * parallel and builds paged friends, history and comments cached in the given scope. onEvent
 * passes every event to UserState's on(), and the friend toggle additionally calls the API and
 * then flips inFriends in the loaded user.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.paging.PagingData
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.models.ui.list.related
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.HistoryDto
import org.cyvolor.shikiapp.network.models.UserShort
import org.cyvolor.shikiapp.network.paging.pager
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.navigation.Screen
import kotlinx.coroutines.CoroutineScope

class UserViewModel(handle: SavedStateHandle) : DetailViewModel<User, UserState>(UserState()) {
    private val id = handle.toRoute<Screen.User>().id

    init {
        loadData()
    }

    /**
     * Comments are built through the base class's helper and cached in viewModelScope like the
     * friends and history pages.
     */
    override suspend fun load() = loadUser(id, viewModelScope, comments("User", id))

    fun onEvent(event: ContentDetailEvent) {
        // State is updated for every event, even before the user has loaded.
        _state.update { it.on(event) }
        val user = (response.value as? Response.Success)?.data ?: return
        // The flip is computed from the user as it was when the event arrived, and it is written
        // back only after the server accepts it; a failure leaves it unchanged.
        if (event == ContentDetailEvent.User.ToggleFriend) viewModelScope.launch {
            try {
                Api.friend(id, !user.inFriends)
                update { copy(inFriends = !user.inFriends) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Unit
            }
        }
    }
}

/** Loads user [id] with their clubs and favourites; their friends, history and [comments] load page by page in [scope]. */
suspend fun loadUser(id: Long, scope: CoroutineScope, comments: Flow<PagingData<Comment>>) = coroutineScope {
    // Clubs and favourites are fetched while the user request runs; if one fails, coroutineScope
    // cancels the rest and loadUser throws.
    val clubs = async { Api.userClubs(id) }
    val favourites = async { Api.favourites(id) }
    with(Api.user(id)) {
        User(id, nickname, Api.absolute(avatar), about.orEmpty(), inFriends, stats.map { it.name to it.value },
            clubs.await().map { BasicContent(it.id.toString(), it.name, Api.absolute(it.logo.original)) },
            FavouriteItem.entries.associateWith { item ->
                favourites.await()[item.key].orEmpty().map {
                    // ANIME, CHARACTERS and PEOPLE have their own screens, and every other
                    // favourite category opens the Manga screen. The Person route takes the raw
                    // id, while the others take it as a string.
                    val route = when (item) {
                        FavouriteItem.ANIME -> Screen.Anime(it.id.toString())
                        FavouriteItem.CHARACTERS -> Screen.Character(it.id.toString())
                        FavouriteItem.PEOPLE -> Screen.Person(it.id)
                        else -> Screen.Manga(it.id.toString())
                    }
                    Related(it.shown, Api.absolute(it.image.original), "", route)
                }
            },
            pager { Api.userList<UserShort>(id, "friends", it) }.map { page -> page.map { UserBasic(it.id, it.nickname, Api.absolute(it.avatar)) } }.cachedIn(scope),
            pager { Api.userList<HistoryDto>(id, "history", it) }.map { page ->
                page.filter { it.target != null }.map {
                    // The title joins the history entry's description, " · " and the first ten
                    // characters of its createdAt, for example "Watched · " followed by the date.
                    val title = "${it.description} · ${it.createdAt.take(10)}"
                    // Entries whose target type is "Anime" link as anime, and all others as manga;
                    // entries without a target were already filtered out above.
                    if (it.targetType == "Anime") related(title, it.target, null) else related(title, null, it.target)
                }
            }.cachedIn(scope),
            comments)
    }
}
