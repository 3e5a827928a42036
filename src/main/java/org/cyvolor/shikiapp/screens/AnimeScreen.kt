/*
 * Detail screen for one anime. AnimeScreen collects the AnimeViewModel response and screen state.
 * It shows the error, loading or loaded view, and opens the title's url in another app whenever
 * openLink emits. AnimeView builds the scrolling page from Anime.details. It also keeps
 * UserRateViewModel for the user's own rate. The overlays (comments, related, profiles, similar,
 * statistics, bottom sheets) are composed after the Scaffold and read their visibility flags from
 * MangaState. Every toggle goes back through onEvent as a ContentDetailEvent.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.MangaState
import org.cyvolor.shikiapp.models.ui.Anime
import org.cyvolor.shikiapp.models.viewModels.AnimeViewModel
import org.cyvolor.shikiapp.models.viewModels.UserRateViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BottomSheet
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.Description
import org.cyvolor.shikiapp.ui.templates.DialogEditRate
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LinksSheet
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Poster
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.ui.templates.ScoreInfo
import org.cyvolor.shikiapp.ui.templates.SimilarFull
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.StatusInfo
import org.cyvolor.shikiapp.utils.enums.LinkedType
import org.cyvolor.shikiapp.utils.navigation.Screen

/** The anime screen, as [MangaScreen] with a studio in place of the publisher and episodes in place of volumes and chapters. */
@Composable
fun AnimeScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val context = LocalContext.current
    val model = viewModel<AnimeViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // openLink emissions are ignored until the response is Success, because only then is the url
    // known.
    LaunchedEffect(model.openLink) {
        model.openLink.collectLatest {
            (response as? Response.Success)?.let { context.startActivity(Intent(Intent.ACTION_VIEW, it.data.details.url.toUri())) }
        }
    }
    // The error screen retries through model.loadData.
    when (val result = response) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> AnimeView(result.data, state, model::onEvent, onNavigate, back)
    }
}

@Composable
private fun AnimeView(anime: Anime, state: MangaState, onEvent: (ContentDetailEvent) -> Unit, onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val data = anime.details
    val model = viewModel<UserRateViewModel>()
    // rate is null when the user has no rate for this title. Its presence is passed to
    // DialogEditRate as rate != null.
    val rate = data.userRate.value
    val rateState by model.newRate.collectAsStateWithLifecycle()
    // This state is created here and handed to Comments, so it outlives each showing and hiding of
    // the comments overlay.
    val lazy = rememberLazyListState()
    // The same paging items feed both the comment icon in the bar and the Comments overlay.
    val comments = data.comments.collectAsLazyPagingItems()
    // Keyed on Unit, so the rate loads once when the view enters composition, not on every
    // recomposition. With no rate, nothing is loaded.
    LaunchedEffect(Unit) { rate?.run { model.getRate(this, LinkedType.ANIME) } }
    Scaffold(topBar = {
        TopAppBar({ Text(stringResource(R.string.text_anime)) }, navigationIcon = { NavigationIcon(back) }, actions = {
            IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
            IconButton({ onEvent(ContentDetailEvent.ShowSheet) }) { Icon(Icons.Outlined.MoreVert, null) }
        })
    }) {
        // From the Scaffold padding only the top inset is applied, and 8dp is added at each side.
        LazyColumn(contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = it.calculateTopPadding()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item { Text(data.title, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Poster(data.poster)
                    // A fixed 300dp height with SpaceBetween spreads the info rows over that
                    // height.
                    Column(Modifier.height(300.dp), Arrangement.SpaceBetween) {
                        LabelInfoItem(stringResource(R.string.text_kind), anime.kind)
                        StatusInfo(data.status, data.airedOn, data.releasedOn)
                        // With no studio, the row is left out.
                        anime.studio?.let { LabelInfoItem(stringResource(R.string.text_studio), it.title) }
                        LabelInfoItem(stringResource(R.string.text_episodes), anime.episodes)
                        ScoreInfo(data.score)
                    }
                }
            }
            // When genres is null, no genre row item is added at all.
            data.genres?.let { genres -> item { LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) { items(genres) { GenreItem(it) } } } }
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(horizontal = 8.dp)) {
                    // The studio tile opens the catalogue filtered by this studio.
                    anime.studio?.let {
                        item { DetailBox(R.drawable.vector_anime, stringResource(R.string.text_studio), it.title) { onNavigate(Screen.Catalog(studio = it.id)) } }
                    }
                    // The similar tile appears only when similar titles exist, while the
                    // statistics tile is always added.
                    if (data.similar.isNotEmpty()) item {
                        DetailBox(R.drawable.vector_similar, stringResource(R.string.text_similar)) { onEvent(ContentDetailEvent.Media.ShowSimilar) }
                    }
                    item { DetailBox(R.drawable.vector_statistics, stringResource(R.string.text_statistics)) { onEvent(ContentDetailEvent.Media.ShowStats) } }
                }
            }
            // Each section below is added only when its data is non-empty.
            if (data.description.isNotEmpty()) item { Description(data.description) }
            if (data.related.isNotEmpty()) item { Related(data.related, { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate) }
            if (data.charactersMain.isNotEmpty()) item {
                Profiles(data.charactersMain, stringResource(R.string.text_characters), { onEvent(ContentDetailEvent.Media.ShowCharacters) }) { onNavigate(Screen.Character(it)) }
            }
            if (data.personMain.isNotEmpty()) item {
                // Person ids are converted with toLong for Screen.Person, while character ids go
                // into Screen.Character as they are.
                Profiles(data.personMain, stringResource(R.string.text_authors), { onEvent(ContentDetailEvent.Media.ShowAuthors) }) { onNavigate(Screen.Person(it.toLong())) }
            }
        }
    }
    Comments(comments, state.showComments, lazy, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)
    RelatedFull(data.related, data.chronology, data.franchiseList, state.showRelated, { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate)
    // A single ProfilesFull serves characters and authors. showCharacters picks the list, title,
    // scroll state, toggle event and target screen, and either flag makes it visible. With
    // showCharacters false and showAuthors true, it shows personAll under the authors title.
    with(state.showCharacters) {
        ProfilesFull(if (this) data.charactersAll else data.personAll, this || state.showAuthors,
            stringResource(if (this) R.string.text_characters else R.string.text_authors), if (this) state.lazyCharacters else state.lazyAuthors,
            { onEvent(if (this) ContentDetailEvent.Media.ShowCharacters else ContentDetailEvent.Media.ShowAuthors) },
            { onNavigate(if (this) Screen.Character(it) else Screen.Person(it.toLong())) })
    }
    // Picking a similar title opens another anime screen by its id.
    SimilarFull(data.similar, state.lazySimilar, state.showSimilar, { onNavigate(Screen.Anime(it)) }, { onEvent(ContentDetailEvent.Media.ShowSimilar) })
    Statistics(data.stats, state.showStats) { onEvent(ContentDetailEvent.Media.ShowStats) }
    // changed is handed to create, update and delete, and sends ChangeRate once the rate call
    // calls it back.
    val changed = { onEvent(ContentDetailEvent.Media.ChangeRate) }
    // The sheet, the rate dialog and the links sheet exclude each other in that order. If
    // showSheet and showRate are both true, only the sheet is composed.
    if (state.showSheet) BottomSheet(state.sheetBottom, data.userRate, data.favoured, { onEvent(ContentDetailEvent.Media.Anime.ToggleFavourite) }, onEvent)
    else if (state.showRate) DialogEditRate(rateState, LinkedType.ANIME, rate != null, model::onEvent, { model.create(data.id, it, changed) },
        { model.update(rate?.id.toString(), changed) }, { model.delete(rate?.id.toString(), changed) }) { onEvent(ContentDetailEvent.Media.ShowRate) }
    else if (state.showLinks) LinksSheet(data.links, state.sheetLinks, { onEvent(ContentDetailEvent.Media.ShowLinks) })
}
