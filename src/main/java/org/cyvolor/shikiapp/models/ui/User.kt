package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.utils.enums.FavouriteItem

data class User(
    val id: Long,
    val nickname: String,
    val avatar: String,
    val about: String,
    val inFriends: Boolean,
    val stats: List<Pair<String, Int>>,
    val clubs: List<BasicContent>,
    val favourites: Map<FavouriteItem, List<Related>>,
    val friends: Flow<PagingData<UserBasic>>,
    /** What the user did, each entry as the title it names and, for its relation, what was done. */
    val history: Flow<PagingData<Related>>,
    val comments: Flow<PagingData<Comment>>
)
