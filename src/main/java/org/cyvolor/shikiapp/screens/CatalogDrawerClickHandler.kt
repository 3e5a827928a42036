/*
 * Wraps the model's drawer-click action as a no-argument () -> Unit callback value.
 */
package org.cyvolor.shikiapp.screens

import org.cyvolor.shikiapp.models.viewModels.CatalogViewModel

/**
 * Calls [CatalogViewModel.onDrawerClick].
 */
class CatalogDrawerClickHandler(
    private val model: CatalogViewModel
) : () -> Unit {
    override fun invoke() {
        model.onDrawerClick()
    }
}
