package org.cyvolor.shikiapp.utils.enums

import org.cyvolor.shikiapp.R

/** The lists a user's menu opens. */
enum class UserMenu(val title: Int) {
    FRIENDS(R.string.text_friends), CLUBS(R.string.text_clubs), FAVOURITES(R.string.text_favourites), HISTORY(R.string.text_history)
}

/** A user's favourites by kind, with the API's key for each. */
enum class FavouriteItem(val title: Int, val key: String) {
    ANIME(R.string.text_anime, "animes"), MANGA(R.string.text_manga, "mangas"), RANOBE(R.string.text_ranobe, "ranobe"),
    CHARACTERS(R.string.text_characters, "characters"), PEOPLE(R.string.text_people, "people")
}
