/*
 * Loads an anime or manga title together with its lists, and handles the events shared by both
 * screens. The subclass gives the id and a builder, and load fetches the title and its lists in
 * parallel, folding them into one TitleDetails. The details and with hooks let this class read and
 * replace TitleDetails inside the subclass's own type, which is how the favourite and the user's
 * rate are updated in place. onEvent flips the screen flags in MangaState, reloads the rate after
 * the rate dialog, and hands any other event to onOwnEvent.
 */
package org.cyvolor.shikiapp.models.viewModels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.events.ContentDetailEvent.Media
import org.cyvolor.shikiapp.models.states.MangaState
import org.cyvolor.shikiapp.models.ui.ExternalLink
import org.cyvolor.shikiapp.models.ui.TitleDetails
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.models.ui.list.profile
import org.cyvolor.shikiapp.models.ui.list.related
import org.cyvolor.shikiapp.models.ui.list.toContent
import org.cyvolor.shikiapp.network.Api
import org.cyvolor.shikiapp.network.models.TitleDetail
import org.cyvolor.shikiapp.network.response.AsyncData
import org.cyvolor.shikiapp.network.response.Response

/** The anime and manga screens' view model: [path] is the API's ("animes", "mangas"), [type] the comments' and rates'. */
abstract class TitleViewModel<T>(private val path: String, private val type: String) : DetailViewModel<T, MangaState>(MangaState()) {
    protected abstract val id: String
    protected abstract fun T.details(): TitleDetails
    protected abstract fun T.with(details: TitleDetails): T
    protected abstract fun onOwnEvent(event: ContentDetailEvent)

    /** Loads the title and, beside it, its lists. */
    protected suspend fun load(title: (TitleDetail, TitleDetails) -> T) = coroutineScope {
        // The six requests run at the same time inside coroutineScope; if any one fails, the
        // others are cancelled and load throws, which loadData turns into Error.
        val detail = async { Api.title(path, id) }
        val related = async { Api.related(path, id) }
        val similar = async { Api.similar(path, id) }
        val franchise = async { Api.franchise(path, id) }
        val roles = async { Api.roles(path, id) }
        val links = async { Api.links(path, id) }
        val relatedList = related.await().map { related(it.relation, it.anime, it.manga) }
        // Roles without a character are dropped here, which is why the character!! calls below
        // only see non-null characters.
        val characters = roles.await().filter { it.character != null }
        val people = roles.await().mapNotNull { it.person?.profile() }
        with(detail.await()) {
            // Prequels and sequels are picked from the related list by relation name. Franchise
            // entries count as anime only when the path is "animes". Main characters are those
            // whose roles contain "Main", and the short people list holds the first six. A link
            // kind such as "official_site" becomes "Official site".
            title(this, TitleDetails(id.toString(), shown, Api.absolute(image.original), Api.absolute(url),
                status, airedOn, releasedOn, score, genres?.map { it.name }, description.orEmpty(), relatedList,
                relatedList.filter { it.relation == "Prequel" || it.relation == "Sequel" },
                franchise.await().map { related(it.kind.orEmpty(), it.takeIf { path == "animes" }, it) },
                similar.await().map { it.toContent() },
                characters.filter { "Main" in it.roles }.map { it.character!!.profile() }, characters.map { it.character!!.profile() },
                people.take(6), people, statusesStats.map { it.name to it.value },
                links.await().map { ExternalLink(it.kind.replace('_', ' ').replaceFirstChar(Char::uppercase), it.url) },
                comments(type, id), AsyncData.Success(rate()), AsyncData.Success(favoured)))
        }
    }

    /**
     * Progress is episodes for "animes" and chapters otherwise; a title without a user rate gives
     * null.
     */
    private fun TitleDetail.rate() = userRate?.let { UserRate(it.id, it.score, it.status, if (path == "animes") it.episodes else it.chapters) }

    /**
     * Null unless the response is a Success, so the actions below do nothing before the title is
     * loaded.
     */
    private val loaded get() = (response.value as? Response.Success)?.data

    fun onEvent(event: ContentDetailEvent) {
        when (event) {
            ContentDetailEvent.ShowComments -> _state.update { it.copy(showComments = !it.showComments) }
            ContentDetailEvent.ShowSheet -> _state.update { it.copy(showSheet = !it.showSheet) }
            ContentDetailEvent.OpenLink -> openLink()
            Media.ShowRelated -> _state.update { it.copy(showRelated = !it.showRelated) }
            Media.ShowCharacters -> _state.update { it.copy(showCharacters = !it.showCharacters) }
            Media.ShowAuthors -> _state.update { it.copy(showAuthors = !it.showAuthors) }
            Media.ShowSimilar -> _state.update { it.copy(showSimilar = !it.showSimilar) }
            Media.ShowStats -> _state.update { it.copy(showStats = !it.showStats) }
            // The rate dialog and the links sheet open in place of the sheet.
            Media.ShowRate -> _state.update { it.copy(showRate = !it.showRate, showSheet = false) }
            Media.ShowLinks -> _state.update { it.copy(showLinks = !it.showLinks, showSheet = false) }
            // Sent after the rate dialog has saved or deleted a rate, so the new rate is fetched
            // from the server.
            Media.ChangeRate -> reloadRate()
            else -> onOwnEvent(event)
        }
    }

    /**
     * The favourite lives inside TitleDetails, so it is read through details() and written back
     * through with().
     */
    protected fun toggleFavourite(favouriteType: String) = loaded?.let { title ->
        toggleFavourite(title.details().favoured, { with(details().copy(favoured = it)) }) { add -> Api.favourite(favouriteType, id, add) }
    }

    /** Closes the rate dialog and loads the user's rate again, keeping the former one if that fails. */
    private fun reloadRate() {
        // The former rate is captured before it is replaced by Loading, so it can be restored if
        // the fetch fails.
        val former = loaded?.details()?.userRate?.value
        _state.update { it.copy(showRate = false) }
        update { with(details().copy(userRate = AsyncData.Loading)) }
        viewModelScope.launch {
            val rate = try {
                // The whole title is fetched again only to read its user rate; the rest of the
                // response is discarded.
                Api.title(path, id).rate()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                former
            }
            update { with(details().copy(userRate = AsyncData.Success(rate))) }
        }
    }
}
