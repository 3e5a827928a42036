/*
 * A person's screen data: names, dates and roles as text, linked titles and characters, paged
 * comments and the favourite state.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.models.ui.list.Profile
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.network.response.AsyncData

data class Person(
    val russian: String,
    val english: String?,
    val japanese: String?,
    val image: String,
    val jobTitle: String,
    val birthday: String?,
    val deathday: String?,
    val grouppedRoles: List<List<String>>,
    val relatedList: List<Related>,
    val characters: List<Profile>,
    val website: String,
    val url: String,
    /** The kind the favourite toggle sends: seyu, mangaka, producer or person. */
    val personKind: String,
    val comments: Flow<PagingData<Comment>>,
    val favoured: AsyncData<Boolean>
) {
    /**
     * Regrouped on each read, with titles keyed by their relation in list order.
     */
    val relatedMap get() = relatedList.groupBy { it.relation }
}
