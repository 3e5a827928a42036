/*
 * Shows the detail page for one manga, driven by the state flows of a MangaViewModel. MangaScreen
 * picks the error, loading or content view from the response flow and opens the manga's URL in an
 * outside app whenever the view model emits on openLink. MangaView lays out a scrolling page of
 * facts, genres, shortcuts, description, related titles and people, and then draws the overlays
 * (comments, related, profiles, similar, statistics, sheets and the rate dialog). Each overlay's
 * visibility comes from a flag in MangaState, and user actions go back as ContentDetailEvent
 * values through onEvent. Rate edits go through a separate UserRateViewModel, which reports back
 * by sending ChangeRate.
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.MangaState
import org.cyvolor.shikiapp.models.ui.Manga
import org.cyvolor.shikiapp.models.viewModels.MangaViewModel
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

/**
 * Entry point for the screen; the MangaViewModel is taken from the current ViewModelStoreOwner, so
 * it survives recomposition and configuration changes.
 */
@Composable
fun MangaScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    val context = LocalContext.current
    val model = viewModel<MangaViewModel>()
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on the openLink flow itself, so collection starts once and restarts only if the flow
    // instance changes; collectLatest cancels handling of an earlier emission when a newer one
    // arrives.
    LaunchedEffect(model.openLink) {
        model.openLink.collectLatest {
            // response is a delegated property that reads the State on each access, so this sees
            // the value at emission time; copying it to a local allows the smart cast below. An
            // emission while loading or after an error opens nothing.
            val current = response
            if (current is Response.Success) {
                val intent = Intent(Intent.ACTION_VIEW, current.data.url.toUri())
                context.startActivity(intent)
            }
        }
    }
    // Bound to a local so the Success branch can smart cast to reach data; any other Response
    // subtype draws nothing.
    when (val result = response) {
        is Response.Error -> ErrorScreen(model::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> MangaView(result.data, state, model::onEvent, onNavigate, back)
        else -> {}
    }
}

/**
 * Renders a successfully loaded manga; state holds all visibility flags and list states, and
 * onEvent is the view model's handler.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MangaView(
    data: Manga,
    state: MangaState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // A second view model, scoped to the same owner, that handles loading and editing the user's
    // rate; its newRate flow feeds the edit dialog.
    val model = viewModel<UserRateViewModel>()
    // Null when the user has no rate for this manga; this value decides whether the dialog is in
    // create or edit mode.
    val rate = data.userRate.value
    val rateState by model.newRate.collectAsStateWithLifecycle()
    val lazy = rememberLazyListState()
    // One paging stream shared by the comment icon in the top bar and the Comments overlay below.
    val comments = data.comments.collectAsLazyPagingItems()
    // Runs once when MangaView enters composition, so a rate that first appears later does not
    // trigger a fetch here; with no rate nothing is requested.
    LaunchedEffect(Unit) { rate?.run { model.getRate(this, LinkedType.MANGA) } }
    Scaffold(
        topBar =  {
            TopAppBar(
                title = { Text(stringResource(data.kindTitle)) },
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconComment(comments) { onEvent(ContentDetailEvent.ShowComments) }
                    IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) {
                        // Purely decorative icon, so no content description is given.
                        Icon(Icons.Outlined.MoreVert, null)
                    }
                }
            )
        }
    ) {
        // Only the Scaffold's top inset is applied, so the first item starts below the app bar;
        // the sides use a fixed 8 dp.
        LazyColumn(
            contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = it.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                Text(
                    text = data.title,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Poster(data.poster)
                    // Fixed to 300 dp and spread with SpaceBetween, so the info lines are spaced
                    // out over that height whichever optional lines are present.
                    Column(Modifier.height(300.dp), Arrangement.SpaceBetween) {
                        LabelInfoItem(
                            label = stringResource(R.string.text_kind),
                            value = stringResource(data.kindString)
                        )
                        StatusInfo(data.status, data.airedOn, data.releasedOn)
                        data.publisher?.let {
                            LabelInfoItem(
                                label = stringResource(R.string.text_publisher),
                                value = it.title
                            )
                        }
                        // Volume and chapter counts appear only for finished titles; for an
                        // ongoing one both lines are left out.
                        if (!data.isOngoing) {
                            LabelInfoItem(
                                label = stringResource(R.string.text_volumes),
                                value = data.volumes
                            )
                            LabelInfoItem(
                                label = stringResource(R.string.text_rate_chapters),
                                value = data.chapters
                            )
                        }
                        ScoreInfo(score = data.score)
                    }
                }
            }
            // No genre row at all when genres is null; an empty list still adds an empty row item.
            data.genres?.let { genres ->
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(genres) { genre ->
                            GenreItem(genre)
                        }
                    }
                }
            }
            // Horizontal shortcut strip: a publisher box only when a publisher exists, a similar
            // box only when the similar list is non-empty, and the statistics box always.
            item {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp)
                ) {
                    data.publisher?.let {
                        item {
                            DetailBox(
                                icon = R.drawable.vector_anime,
                                title = stringResource(R.string.text_publisher),
                                subtitle = it.title,
                                onClick = { onNavigate(Screen.Catalog(
                                    linkedType = data.kindEnum.linkedType,
                                    publisher = it.id
                                )) }
                            )
                        }
                    }
                    if (data.similar.isNotEmpty()) {
                        item {
                            DetailBox(
                                icon = R.drawable.vector_similar,
                                title = stringResource(R.string.text_similar),
                                onClick = { onEvent(ContentDetailEvent.Media.ShowSimilar) }
                            )
                        }
                    }
                    item {
                        DetailBox(
                            icon = R.drawable.vector_statistics,
                            title = stringResource(R.string.text_statistics),
                            onClick = { onEvent(ContentDetailEvent.Media.ShowStats) }
                        )
                    }
                }
            }
            // Each remaining section is added only when its list or text is non-empty, so no empty
            // headers appear.
            if (data.description.isNotEmpty()) {
                item { Description(data.description) }
            }
            if (data.related.isNotEmpty()) {
                item {
                    Related(
                        list = data.related,
                        onShowFull = { onEvent(ContentDetailEvent.Media.ShowRelated) },
                        openRelated = onNavigate
                    )
                }
            }
            if (data.charactersMain.isNotEmpty()) {
                item {
                    Profiles(
                        list = data.charactersMain,
                        title = stringResource(R.string.text_characters),
                        onShowFull = { onEvent(ContentDetailEvent.Media.ShowCharacters) },
                        onOpenProfile = { onNavigate(Screen.Character(it)) }
                    )
                }
            }
            if (data.personMain.isNotEmpty()) {
                item {
                    Profiles(
                        list = data.personMain,
                        title = stringResource(R.string.text_authors),
                        onShowFull = { onEvent(ContentDetailEvent.Media.ShowAuthors) },
                        onOpenProfile = { onNavigate(Screen.Person(it.toLong())) }
                    )
                }
            }
        }
    }
    // The overlays are drawn after the Scaffold and shown by their own state flags; each dismiss
    // callback sends the same event that opens the overlay.
    Comments(comments, state.showComments, lazy, { onEvent(ContentDetailEvent.ShowComments) }, onNavigate)
    RelatedFull(data.related, data.chronology, data.franchiseList, state.showRelated, { onEvent(ContentDetailEvent.Media.ShowRelated) }, onNavigate)
    // A single ProfilesFull serves both characters and authors, and showCharacters picks the data.
    // For example, with showCharacters false and showAuthors true it gets personAll, is shown,
    // uses the authors title and lazyAuthors, and sends ShowAuthors on dismiss. If both flags are
    // true, characters win.
    with(state.showCharacters) {
        ProfilesFull(
            list = if (this) data.charactersAll else data.personAll,
            show = this || state.showAuthors,
            title = stringResource(if (this) R.string.text_characters else R.string.text_authors),
            state = if (this) state.lazyCharacters else state.lazyAuthors,
            onDismiss = { onEvent(if (this) ContentDetailEvent.Media.ShowCharacters else ContentDetailEvent.Media.ShowAuthors) },
            onOpen = { onNavigate(if (this) Screen.Character(it) else Screen.Person(it.toLong())) }
        )
    }
    // Picking a similar title opens another manga detail screen for that id.
    SimilarFull(data.similar, state.lazySimilar, state.showSimilar, { onNavigate(Screen.Manga(it)) }, { onEvent(ContentDetailEvent.Media.ShowSimilar) })
    Statistics(data.stats, state.showStats) { onEvent(ContentDetailEvent.Media.ShowStats) }
    // Only one of the main sheet, the rate dialog or the links sheet is drawn at a time, checked
    // in that order, so showRate has no effect while showSheet is true.
    if (state.showSheet) {
        BottomSheet(
            state = state.sheetBottom,
            rate = data.userRate,
            favoured = data.favoured,
            toggleFavourite = { onEvent(ContentDetailEvent.Media.Manga.ToggleFavourite(data.kindEnum)) },
            onEvent = onEvent
        )
    } else if (state.showRate) {
        // Edits inside the dialog go to UserRateViewModel's own onEvent, not the screen's. Create
        // uses the manga id; update and delete use the rate id from the first composition. Each
        // passes a callback that sends ChangeRate to the screen's view model.
        DialogEditRate(
            state = rateState,
            type = LinkedType.MANGA,
            isActive = rate != null,
            onEvent = model::onEvent,
            onCreate = { model.create(data.id, it, { onEvent(ContentDetailEvent.Media.ChangeRate) }) },
            onUpdate = { model.update(rate?.id.toString(), { onEvent(ContentDetailEvent.Media.ChangeRate) }) },
            onDelete = { model.delete(rate?.id.toString(), { onEvent(ContentDetailEvent.Media.ChangeRate) }) },
            onClose = { onEvent(ContentDetailEvent.Media.ShowRate) }
        )
    } else if (state.showLinks) {
        // Dismissing the links sheet sends ShowLinks, the same event that opens it.
        LinksSheet(data.links, state.sheetLinks, { onEvent(ContentDetailEvent.Media.ShowLinks) })
    }
}
