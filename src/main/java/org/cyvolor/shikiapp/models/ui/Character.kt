/*
 * A character's screen data, with comments paged as a flow and the favourite state held as
 * AsyncData.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.ui.list.Profile
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.network.response.AsyncData

data class Character(
    val russian: String,
    val japanese: String?,
    val altName: String?,
    val poster: String,
    val description: String,
    val url: String,
    val relatedList: List<Related>,
    val seyu: List<Profile>,
    val comments: Flow<PagingData<Comment>>,
    val favoured: AsyncData<Boolean>
) {
    /**
     * Regrouped on each read; two titles that share a relation end up under that one key, in list
     * order.
     */
    val relatedMap get() = relatedList.groupBy { it.relation }
}
