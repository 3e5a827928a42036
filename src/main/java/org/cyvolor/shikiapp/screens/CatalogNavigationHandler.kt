/*
 * Turns catalog route arguments into view-model filter events and applies at most one filter per
 * call.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.events.FilterEvent
import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel
import org.cyvolor.shikiapp.utils.enums.CatalogItem
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Applies the studio, publisher or ongoing-status filter given by the Screen.Catalog route.
 */
class CatalogNavigationHandler(
    private val model: CatalogViewModel
) {
    suspend operator fun invoke(onNavigate: Screen.Catalog) {
        // Branches are checked in order: a route with both studio and publisher sets only the
        // studio, and a route with none of these changes nothing.
        when {
            onNavigate.studio != null -> {
                model.onEvent(FilterEvent.SetStudio(onNavigate.studio))
            }

            onNavigate.publisher != null -> {
                // Picks the content type before the publisher filter: MANGA links select manga and
                // any other linked type selects ranobe.
                model.pick(if(onNavigate.linkedType == LinkedType.MANGA) CatalogItem.MANGA else CatalogItem.RANOBE)
                model.onEvent(FilterEvent.SetPublisher(onNavigate.publisher))
            }

            onNavigate.showOngoing == true -> {
                model.onEvent(FilterEvent.SetStatus(value = "ongoing"))
            }
        }
    }
}
