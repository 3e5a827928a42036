/*
 * The catalog's drawer and filters; CatalogViewModel starts a new paged list whenever this
 * changes, and it sends a blank title as no search.
 */
package org.cyvolor.shikiapp.models.states

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import org.cyvolor.shikiapp.utils.enums.CatalogItem

data class CatalogState(
    val drawerState: DrawerState = DrawerState(DrawerValue.Closed),
    val item: CatalogItem = CatalogItem.ANIME,
    val status: String? = null,
    val studio: String? = null,
    val publisher: String? = null,
    val title: String = ""
)
