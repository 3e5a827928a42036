/*
 * Holds the title screens' data: TitleDetails has what anime and manga share, and Manga and Anime
 * wrap it with their own fields. Manga forwards every shared field, so screens can read
 * manga.title and the like directly, while Anime is read through details. MangaKind gives each
 * manga kind its label and the LinkedType it belongs to, which Manga uses to choose between the
 * manga and ranobe headings.
 */
package org.cyvolor.shikiapp.models.ui

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.list.Content
import org.cyvolor.shikiapp.models.ui.list.Profile
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.network.response.AsyncData
import org.cyvolor.shikiapp.utils.enums.LinkedType

/**
 * The four drawn kinds link as MANGA, while LIGHT_NOVEL and NOVEL link as RANOBE.
 */
enum class MangaKind(val title: Int, val linkedType: LinkedType) {
    MANGA(R.string.text_manga, LinkedType.MANGA), MANHWA(R.string.text_manhwa, LinkedType.MANGA),
    MANHUA(R.string.text_manhua, LinkedType.MANGA), ONE_SHOT(R.string.text_one_shot, LinkedType.MANGA),
    LIGHT_NOVEL(R.string.text_light_novel, LinkedType.RANOBE), NOVEL(R.string.text_novel, LinkedType.RANOBE)
}

/** A studio or a publisher: the catalog filters by its id. */
data class Company(val id: String, val title: String)

/** What the anime and manga screens show alike. */
data class TitleDetails(
    val id: String,
    val title: String,
    val poster: String,
    val url: String,
    val status: String,
    val airedOn: String?,
    val releasedOn: String?,
    val score: String,
    val genres: List<String>?,
    val description: String,
    val related: List<Related>,
    val chronology: List<Related>,
    val franchiseList: List<Related>,
    val similar: List<Content>,
    val charactersMain: List<Profile>,
    val charactersAll: List<Profile>,
    val personMain: List<Profile>,
    val personAll: List<Profile>,
    val stats: List<Pair<String, Int>>,
    val links: List<ExternalLink>,
    val comments: Flow<PagingData<Comment>>,
    val userRate: AsyncData<UserRate?>,
    val favoured: AsyncData<Boolean>
) {
    /**
     * Compares the status string exactly, so only "ongoing" counts.
     */
    val isOngoing get() = status == "ongoing"
}

data class Manga(val details: TitleDetails, val kindEnum: MangaKind, val publisher: Company?, val volumes: String, val chapters: String) {
    val id get() = details.id
    val title get() = details.title
    val poster get() = details.poster
    val url get() = details.url
    val status get() = details.status
    val airedOn get() = details.airedOn
    val releasedOn get() = details.releasedOn
    val score get() = details.score
    val genres get() = details.genres
    val description get() = details.description
    val related get() = details.related
    val chronology get() = details.chronology
    val franchiseList get() = details.franchiseList
    val similar get() = details.similar
    val charactersMain get() = details.charactersMain
    val charactersAll get() = details.charactersAll
    val personMain get() = details.personMain
    val personAll get() = details.personAll
    val stats get() = details.stats
    val links get() = details.links
    val comments get() = details.comments
    val userRate get() = details.userRate
    val favoured get() = details.favoured
    val isOngoing get() = details.isOngoing
    /**
     * Chosen by the kind's LinkedType: LIGHT_NOVEL gives the ranobe label, and MANHWA gives the
     * manga one.
     */
    val kindTitle get() = if (kindEnum.linkedType == LinkedType.MANGA) R.string.text_manga else R.string.text_ranobe
    /**
     * The kind's own label, such as the light novel one, whereas kindTitle gives only the group.
     */
    val kindString get() = kindEnum.title
}

/**
 * AnimeViewModel fills kind upper-cased and episodes as text; studio is the first studio, or null
 * when there is none.
 */
data class Anime(val details: TitleDetails, val kind: String, val studio: Company?, val episodes: String)
