/*
 * A club's screen data: the name, image and description as loaded, and paged flows of its members,
 * images, linked clubs and comments, which ClubViewModel builds on each load.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.list.BasicContent

data class Club(
    val name: String,
    val image: String,
    val description: String,
    val members: Flow<PagingData<UserBasic>>,
    val images: Flow<PagingData<ClubImages>>,
    val clubs: Flow<PagingData<BasicContent>>,
    val comments: Flow<PagingData<Comment>>
)
