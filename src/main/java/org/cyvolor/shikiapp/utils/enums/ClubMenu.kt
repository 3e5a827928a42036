package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

/** A club's lists, each with the API's path. */
enum class ClubMenu(val title: Int, val path: String) {
    MEMBERS(R.string.text_members, "members"), ANIME(R.string.text_anime, "animes"), MANGA(R.string.text_manga, "mangas"),
    RANOBE(R.string.text_ranobe, "ranobe"), CHARACTERS(R.string.text_characters, "characters"), IMAGES(R.string.text_images, "images")
}
