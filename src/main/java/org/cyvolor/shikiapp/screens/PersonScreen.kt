/*
 * Shows one person's detail page, built from the data a PersonViewModel loads. PersonScreen
 * collects the view model's response and UI state, shows a loading, error or content view, and
 * opens the person's URL in another app when the model emits an openLink event. PersonView draws a
 * scaffold and a scrolling list (header, roles, related works, characters), then adds comment,
 * character and works panels and an options sheet whose visibility comes from PersonState flags.
 * Every user action goes back to the model through onEvent. The same event is sent both to open
 * and to dismiss each panel.
 */
package org.cyvolor.shikiapp.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.MaterialTheme.shapes
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.collectLatest
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.PersonState
import org.cyvolor.shikiapp.models.ui.Person
import org.cyvolor.shikiapp.models.viewModels.PersonViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BottomSheet
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.Names
import org.cyvolor.shikiapp.ui.templates.ParagraphTitle
import org.cyvolor.shikiapp.ui.templates.Profiles
import org.cyvolor.shikiapp.ui.templates.ProfilesFull
import org.cyvolor.shikiapp.ui.templates.Related
import org.cyvolor.shikiapp.ui.templates.RelatedFull
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun PersonScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val context: Context = LocalContext.current

    // Gets the PersonViewModel from the nearest ViewModelStoreOwner, so the same model and its
    // loaded data are reused across recompositions.
    val model = viewModel<PersonViewModel>()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen sees the latest value again when it returns to the foreground.
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on the openLink flow itself, so the collector restarts only if the model exposes a
    // different flow instance; collectLatest cancels an unfinished handler when a newer event
    // arrives.
    LaunchedEffect(model.openLink) {
        model.openLink.collectLatest {
            // Reading the delegated state here returns the response current at emission time, not
            // at launch time; the local val lets the type check smart-cast to Success.
            val current = response
            if (current is Response.Success) {
                // Opens the URL with ACTION_VIEW, so any app that handles the link can show it.
                // Events that arrive while data is loading or failed are dropped.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(current.data.url)))
            }
        }
    }

    // Any Response subtype other than these three renders nothing.
    when (val person = response) {
        is Response.Loading -> LoadingScreen()
        is Response.Error -> ErrorScreen { model.loadData() }
        is Response.Success -> {
            PersonView(
                person = person.data,
                state = state,
                onEvent = model::onEvent,
                onNavigate = onNavigate,
                back = back
            )
        }
        else -> Unit
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PersonView(
    person: Person,
    state: PersonState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
) {

    // Hoisted here so the comments list keeps its scroll position while the comments panel is
    // hidden and shown again.
    val stateComments = rememberLazyListState()
    // Collected once so the top-bar comment icon and the Comments panel read the same paging
    // items.
    val comments = person.comments.collectAsLazyPagingItems()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(person.jobTitle) },
                navigationIcon = { NavigationIcon(navigateToBack = back) },
                actions = {
                    IconComment(
                        comments = comments,
                        onClick = { onEvent(ContentDetailEvent.ShowComments) }
                    )

                    IconButton(onClick = { onEvent(ContentDetailEvent.ShowSheet) }) {
                        Icon(Icons.Default.MoreVert, null)
                    }
                }
            )
        }
    ) { innerPadding ->
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            contentPadding = PaddingValues(
                horizontal = 8.dp,
                vertical = innerPadding.calculateTopPadding(),
            )
        ) {
            item { PersonHeader(person = person) }

            item { Roles(person.grouppedRoles) }

            // The related block is added only when there is something to show. The preview shows
            // the first 6 entries, and the full list opens through ShowWorks.
            if (person.relatedList.isNotEmpty())
                item {
                    Related(
                        list = person.relatedList.take(6),
                        onShowFull = { onEvent(ContentDetailEvent.Person.ShowWorks) },
                        openRelated = onNavigate
                    )
                }

            // As with related works, the preview takes at most 6 characters, and ShowCharacters
            // opens the full list in ProfilesFull below.
            if (person.characters.isNotEmpty())
                item {
                    Profiles(
                        list = person.characters.take(6),
                        title = stringResource(R.string.text_characters),
                        onShowFull = { onEvent(ContentDetailEvent.Media.ShowCharacters) },
                        onOpenProfile = { onNavigate(Screen.Character(it)) }
                    )
                }
        }
    }

    // These panels are composed on every pass outside the Scaffold. Each one decides from its show
    // flag whether it appears, and each dismiss sends the same event that opened it.
    Comments(
        comments = comments,
        show = state.showComments,
        state = stateComments,
        onDismiss = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate
    )

    // This list state is created inline, so it is remembered by its position in this composable
    // rather than hoisted like stateComments.
    ProfilesFull(
        list = person.characters,
        show = state.showCharacters,
        title = stringResource(R.string.text_characters),
        state = rememberLazyListState(),
        onDismiss = { onEvent(ContentDetailEvent.Media.ShowCharacters) },
        onOpen = { onNavigate(Screen.Character(it)) }
    )

    // The full works panel uses relatedMap, while the preview above uses relatedList.
    RelatedFull(
        related = person.relatedMap,
        show = state.showWorks,
        onDismiss = { onEvent(ContentDetailEvent.Person.ShowWorks) },
        onOpen = onNavigate
    )

    // Unlike the panels above, the options sheet enters composition only while showSheet is true,
    // and it keeps its open/close state in state.sheetState.
    if (state.showSheet) {
        BottomSheet(
            sheetState = state.sheetState,
            website = person.website,
            kind = person.personKind,
            favoured = person.favoured,
            onEvent = onEvent
        )
    }
}

@Composable
private fun PersonHeader(person: Person) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth()
    ) {
        // A fixed 130dp width with a 2:3 ratio gives a 195dp-tall poster. Crop fills that box and
        // cuts off any overflow.
        AsyncImage(
            model = person.image,
            contentDescription = null,
            modifier = Modifier
                .width(130.dp)
                .aspectRatio(2f / 3f)
                .clip(shapes.medium)
                .border(1.dp, colorScheme.onSurface, shapes.medium),
            contentScale = ContentScale.Crop
        )

        // weight(1f) gives the text column all the width left after the 130dp image and the 16dp
        // gap.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Names(person.russian, person.english, person.japanese)

            // The divider appears only when at least one date will be listed below it, so it never
            // separates names from an empty area.
            if (person.birthday != null || person.deathday != null) {
                HorizontalDivider()
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {

                // Each date row appears only when its value is non-null. With neither date set,
                // this inner column is empty.
                person.birthday?.let {
                    LabelInfoItem(stringResource(R.string.text_birthday), it)
                }

                person.deathday?.let {
                    LabelInfoItem(stringResource(R.string.text_deathday), it)
                }
            }
        }
    }
}

/**
 * Stacks a muted, light label above a semibold value, top-aligned and left-aligned. The caller's
 * modifier applies to the outer column.
 */
@Composable
fun LabelInfoItem(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Light
            )
        )

        Text(
            text = value,
            style = MaterialTheme.typography.labelLarge.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

@Composable
private fun Roles(list: List<List<String>>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ParagraphTitle(stringResource(R.string.text_roles))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each inner list is destructured into its first two elements, role then kind. A list
            // with fewer than two elements throws IndexOutOfBoundsException, and any extra
            // elements are ignored.
            list.forEachIndexed { index, (role, kind) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the role text take the free width and pushes the kind text
                    // to the row's right edge.
                    Text(
                        text = role,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.weight(1f)
                    )

                    Text(
                        text = kind,
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }

                // Dividers go only between rows: 3 roles give 2 dividers, and an empty list shows
                // just the title.
                if (index < list.size - 1) {
                    HorizontalDivider()
                }
            }
        }
    }
}
