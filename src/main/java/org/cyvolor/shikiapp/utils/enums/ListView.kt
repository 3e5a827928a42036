/*
 * The list layouts, column or grid, each with its label's string resource.
 */
package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

enum class ListView(val title: Int) {
    COLUMN(R.string.text_list_column), GRID(R.string.text_list_grid)
}
