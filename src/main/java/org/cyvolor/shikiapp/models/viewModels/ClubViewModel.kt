/*
 * Drives the club screen for the id in its route. Load fetches the club, sets the membership flag
 * in state, and builds paged flows for members, images, linked clubs and comments. The anime,
 * manga, ranobe and character lists are paged separately by content, which follows the menu in
 * state. Events flip the screen's flags, while join and leave call the server and report how they
 * ended through joinChannel.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.ClubDto
import org.cyvolor.shikiapp.network.models.ClubImageDto
import org.cyvolor.shikiapp.network.models.ProfileShort
import org.cyvolor.shikiapp.network.models.TitleShort
import org.cyvolor.shikiapp.network.models.UserShort
import org.cyvolor.shikiapp.network.paging.pager
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.enums.JoinChannel
import org.cyvolor.shikiapp.utils.navigation.Screen

class ClubViewModel(handle: SavedStateHandle) : DetailViewModel<Club, ClubState>(ClubState()) {
    private val id = handle.toRoute<Screen.Club>().id

    /**
     * Unbounded, so the send in join never suspends; each result reaches one collector.
     */
    private val _joinChannel = Channel<JoinChannel>(Channel.UNLIMITED)
    /** How each join or leave ended, for the screen's toasts. */
    val joinChannel = _joinChannel.receiveAsFlow()

    /** The picked content list (anime, manga, ranobe or characters), page by page. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val content = state.map { it.menu }.distinctUntilChanged().flatMapLatest { menu ->
        when (menu) {
            // Because of distinctUntilChanged, flag changes do not restart this list; only a new
            // menu does, and flatMapLatest then drops the former pager. The three title lists
            // share one shape and differ only in menu.path.
            ClubMenu.ANIME, ClubMenu.MANGA, ClubMenu.RANOBE -> pager { Api.clubList<TitleShort>(id, menu.path, it) }
                .map { page -> page.map { BasicContent(it.id.toString(), it.shown, Api.absolute(it.image.original)) } }
            // Characters are paged as profiles; members, images and null give no pages, since
            // members and images come from the Club.
            ClubMenu.CHARACTERS -> pager { Api.clubList<ProfileShort>(id, menu.path, it) }
                .map { page -> page.map { BasicContent(it.id.toString(), it.shown, Api.absolute(it.image.original)) } }
            else -> emptyFlow<PagingData<BasicContent>>()
        }
    }.cachedIn(viewModelScope)

    init {
        loadData()
    }

    /**
     * isMember is set from the server before the Club is built.
     */
    override suspend fun load() = Api.club(id).let { club ->
        _state.update { it.copy(isMember = club.isMember) }
        // Each flow is cached in viewModelScope, so collecting it again reuses its pages until the
        // next load builds new ones. Linked clubs use the path clubs, which no ClubMenu supplies
        // here.
        Club(club.name, Api.absolute(club.logo.original), club.description.orEmpty(),
            pager { Api.clubList<UserShort>(id, ClubMenu.MEMBERS.path, it) }.map { page -> page.map { UserBasic(it.id, it.nickname, Api.absolute(it.avatar)) } }.cachedIn(viewModelScope),
            pager { Api.clubList<ClubImageDto>(id, ClubMenu.IMAGES.path, it) }.map { page -> page.map { ClubImages(Api.absolute(it.mainUrl), Api.absolute(it.originalUrl)) } }.cachedIn(viewModelScope),
            pager { Api.clubList<ClubDto>(id, "clubs", it) }.map { page -> page.map { BasicContent(it.id.toString(), it.name, Api.absolute(it.logo.original)) } }.cachedIn(viewModelScope),
            comments("Club", id))
    }

    fun onEvent(event: ClubEvent) {
        // PickItem with no type closes the list. ShowFullImage with a url opens the image and
        // keeps the url in image, while null hides it but keeps the last url.
        when (event) {
            ClubEvent.JoinClub -> join(true)
            ClubEvent.LeaveClub -> join(false)
            is ClubEvent.PickItem -> _state.update { it.copy(menu = event.type) }
            ClubEvent.ShowBottomSheet -> _state.update { it.copy(showBottomSheet = !it.showBottomSheet) }
            // Opening or closing the clubs list also closes the bottom sheet.
            ClubEvent.ShowClubs -> _state.update { it.copy(showClubs = !it.showClubs, showBottomSheet = false) }
            ClubEvent.ShowComments -> _state.update { it.copy(showComments = !it.showComments) }
            is ClubEvent.ShowFullImage -> _state.update { it.copy(showFullImage = event.url != null, image = event.url ?: it.image) }
        }
    }

    private fun join(join: Boolean) {
        // The sheet closes before the request starts.
        _state.update { it.copy(showBottomSheet = false) }
        viewModelScope.launch {
            _joinChannel.send(try {
                Api.join(id, join)
                // Runs only on success; after an error, isMember stays as it was and ERROR is
                // sent.
                _state.update { it.copy(isMember = join) }
                if (join) JoinChannel.MEMBER else JoinChannel.NOT_MEMBER
            } catch (e: CancellationException) {
                // On cancellation, nothing is sent.
                throw e
            } catch (e: Exception) {
                JoinChannel.ERROR
            })
        }
    }
}
