package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

/** What the catalog lists, with the API's path for it. */
enum class CatalogItem(val title: Int, val path: String) {
    ANIME(R.string.text_anime, "animes"), MANGA(R.string.text_manga, "mangas"), RANOBE(R.string.text_ranobe, "ranobe")
}
