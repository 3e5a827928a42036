/*
 * Shows one character's detail page, choosing an error, loading or content view from the view
 * model's response flow. On success, CharacterView builds a scrolling list with the poster and
 * names, plus description, related and seyu sections that appear only when their data is
 * non-empty. The comments panel, full related list, full seyu list and bottom sheet are placed
 * after the Scaffold, and each is driven by a flag in CharacterState. User actions go back to the
 * view model as ContentDetailEvent values through onEvent. The same event that opens a panel is
 * also sent by its onDismiss.
 */
package org.cyvolor.shikiapp.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.CharacterState
import org.cyvolor.shikiapp.models.ui.Character
import org.cyvolor.shikiapp.models.viewModels.CharacterViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BottomSheet
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.Description
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.Names
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Poster
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun CharacterScreen(
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    val context = LocalContext.current
    val viewModel = viewModel<CharacterViewModel>()
    // Reading response.value and state.value during composition makes the screen recompose
    // whenever either flow emits.
    val response = viewModel.response.collectAsStateWithLifecycle()
    val state = viewModel.state.collectAsStateWithLifecycle()

    // Opens the loaded character's page whenever the view model requests it
    LaunchedEffect(viewModel.openLink) {
        // collectLatest cancels handling of an earlier emission when a new one arrives. The
        // response is read at the time of each emission, so an emission that comes while the data
        // is loading or has failed opens nothing.
        viewModel.openLink.collectLatest {
            val loaded = response.value
            if (loaded is Response.Success) {
                // ACTION_VIEW with the parsed URL lets the system choose the app that opens the
                // link.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(loaded.data.url)))
            }
        }
    }

    // Binding the response to a local val allows a smart cast to Success, which gives access to
    // data. State.value is a property getter and cannot be smart cast.
    when (val loaded = response.value) {
        is Response.Error -> ErrorScreen(onRetry = viewModel::loadData)
        is Response.Loading -> LoadingScreen()
        is Response.Success -> {
            CharacterView(
                character = loaded.data,
                state = state.value,
                onEvent = viewModel::onEvent,
                onNavigate = onNavigate,
                back = back
            )
        }
    }
}

@Composable
private fun CharacterView(
    character: Character,
    state: CharacterState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit
) {
    // The comments list state is created here and passed into Comments, so its scroll position is
    // kept across recompositions of this view.
    val commentsState = rememberLazyListState()
    // The paged comments are collected once and shared by IconComment and the Comments panel, so
    // both read the same loaded pages.
    val comments = character.comments.collectAsLazyPagingItems()

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconComment(
                        comments = comments,
                        onClick = { onEvent(ContentDetailEvent.ShowComments) }
                    )
                    IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) {
                        Icon(
                            imageVector = Icons.Rounded.MoreVert,
                            contentDescription = null
                        )
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            contentPadding = PaddingValues(8.dp, padding.calculateTopPadding()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The poster and names item is always present. Each later section is added only when
            // it has data, so an empty section takes no item and adds no 16dp gap.
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Poster(character.poster)
                    Names(
                        character.russian,
                        character.japanese,
                        character.altName
                    )
                }
            }
            if (character.description.isNotEmpty()) {
                item {
                    Description(character.description)
                }
            }
            if (character.relatedList.isNotEmpty()) {
                item {
                    Related(
                        list = character.relatedList,
                        onShowFull = { onEvent(ContentDetailEvent.Media.ShowRelated) },
                        openRelated = onNavigate
                    )
                }
            }
            if (character.seyu.isNotEmpty()) {
                item {
                    // The profile's id is converted with toLong because Screen.Person takes a
                    // Long. The same conversion is used in ProfilesFull.
                    Profiles(
                        list = character.seyu,
                        title = stringResource(R.string.text_seyu),
                        onShowFull = { onEvent(ContentDetailEvent.Character.ShowSeyu) },
                        onOpenProfile = { onNavigate(Screen.Person(it.toLong())) }
                    )
                }
            }
        }
    }
    // Comments, RelatedFull and ProfilesFull are composed on every pass with a show flag, so each
    // one decides its own visibility. Their onDismiss sends the same event as the button that
    // opens them.
    Comments(
        comments = comments,
        show = state.showComments,
        state = commentsState,
        onDismiss = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate
    )
    RelatedFull(
        related = character.relatedMap,
        show = state.showRelated,
        onDismiss = { onEvent(ContentDetailEvent.Media.ShowRelated) },
        onOpen = onNavigate
    )
    // This list state is remembered at this call site, so the full seyu list keeps its scroll
    // position while CharacterView stays composed.
    ProfilesFull(
        list = character.seyu,
        show = state.showSeyu,
        title = stringResource(R.string.text_seyu),
        state = rememberLazyListState(),
        onDismiss = { onEvent(ContentDetailEvent.Character.ShowSeyu) },
        onOpen = { onNavigate(Screen.Person(it.toLong())) }
    )
    // Unlike the other panels, BottomSheet is composed only while showSheet is true. Its
    // sheetState is held in CharacterState rather than remembered here.
    if (state.showSheet) {
        BottomSheet(
            sheetState = state.sheetState,
            favoured = character.favoured,
            onEvent = onEvent
        )
    }
}
