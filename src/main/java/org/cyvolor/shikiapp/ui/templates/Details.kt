/*
 * Shared parts of the detail screens: headings, poster, names, description, a comments button, and
 * rows of related titles or profiles. The rows come in pairs: a compact CardRow preview with a
 * show-all button, and a full list drawn through Overlay. Overlay covers the screen with its own
 * top bar while a show flag is true and routes back presses to onDismiss. The caller owns the show
 * flags and list states, so a list keeps its scroll position while the overlay is hidden and shown
 * again.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.list.Profile
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.screens.CommentsIcon
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Back arrow button for top bars; a tap calls navigateToBack.
 */
@Composable
fun NavigationIcon(navigateToBack: () -> Unit) = IconButton(navigateToBack, content = backIcon)

/**
 * Section heading in the titleLarge style; the modifier lets callers give it weight or padding.
 */
@Composable
fun ParagraphTitle(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier, style = MaterialTheme.typography.titleLarge)

/**
 * Poster of fixed 160 dp width; the 0.7 ratio makes it about 229 dp tall, cropped to fill.
 */
@Composable
fun Poster(url: String) = AsyncImage(url, null, Modifier.width(160.dp).aspectRatio(0.7f).clip(MaterialTheme.shapes.medium)
    .background(MaterialTheme.colorScheme.surfaceVariant), contentScale = ContentScale.Crop)

/** The first name large, the other known names below it. */
@Composable
fun Names(vararg names: String?) = Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
    // Null and blank names are dropped first, so the first non-empty one gets the large style: for
    // (null, "A", "B"), "A" is the heading and "B" a smaller line. The !! holds because of that
    // filter.
    names.filterNot { it.isNullOrBlank() }.forEachIndexed { index, name ->
        Text(name!!, style = if (index == 0) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun Description(text: String) = Text(text, style = MaterialTheme.typography.bodyMedium)

/** The comments button, with the count of the comments loaded so far. */
@Composable
fun IconComment(comments: LazyPagingItems<Comment>, onClick: () -> Unit) {
    // The label is read here because stringResource is composable and cannot be called inside the
    // semantics block.
    val label = stringResource(R.string.text_comments)
    IconButton(onClick, Modifier.semantics { contentDescription = label }) {
        // itemCount counts only what paging has loaded so far, so the badge can grow as more pages
        // arrive; at zero no badge is drawn.
        BadgedBox({ if (comments.itemCount > 0) Badge { Text(comments.itemCount.toString()) } }, content = { CommentsIcon() })
    }
}

/** A full-screen list over the screen, shown while [show]; back and the bar's icon call [onDismiss]. */
@Composable
fun Overlay(show: Boolean, title: String, onDismiss: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // Enabled only while shown, so at other times a back press goes to the screen below.
    BackHandler(show, onDismiss)
    AnimatedVisibility(show) {
        // Scaffold passes the top bar's space to content as PaddingValues, which the lists use as
        // contentPadding so the first item is not hidden under the bar.
        Scaffold(topBar = { TopAppBar({ Text(title) }, navigationIcon = { NavigationIcon(onDismiss) }) }, content = content)
    }
}

/**
 * Paged comments in an overlay; the caller holds the list state, so the position is kept while the
 * overlay is hidden.
 */
@Composable
fun Comments(comments: LazyPagingItems<Comment>, show: Boolean, state: LazyListState, onDismiss: () -> Unit, onNavigate: (Screen) -> Unit) =
    Overlay(show, stringResource(R.string.text_comments), onDismiss) { padding ->
        LazyColumn(state = state, contentPadding = padding) {
            // The placeholder shows whenever nothing is loaded, including before the first page
            // arrives.
            if (comments.itemCount == 0) item(content = emptyItem)
            // Reading comments[index] also tells paging which index is in view, which drives
            // loading of later pages; null placeholders draw nothing.
            items(comments.itemCount) { index ->
                comments[index]?.let {
                    // Only the nickname opens the author's screen; the rest of the row is not
                    // clickable.
                    ListItem({ Text(it.nickname, Modifier.clickable { onNavigate(Screen.User(it.userId)) }) },
                        supportingContent = { Text(it.body) }, overlineContent = { Text(it.date) },
                        leadingContent = { Avatar(it.avatar) })
                }
            }
        }
    }

/**
 * A 40 dp circle; the surfaceVariant fill shows until the image draws.
 */
@Composable
fun Avatar(url: String, modifier: Modifier = Modifier) = AsyncImage(url, null, modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant))

/** A titled row of cards with a button that opens the full list. */
@Composable
private fun <T> CardRow(title: String, list: List<T>, onShowFull: () -> Unit, card: @Composable (T) -> Unit) = Column {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title the free width and pushes the show-all button to the end.
        ParagraphTitle(title, Modifier.weight(1f))
        TextButton(onShowFull) { Text(stringResource(R.string.text_show_all)) }
    }
    // Cards are spaced 8 dp apart, and the card lambda decides how each item looks.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(list) { card(it) } }
}

/**
 * Preview row of linked titles, each card labelled with its relation.
 */
@Composable
fun Related(list: List<Related>, onShowFull: () -> Unit, openRelated: (Screen) -> Unit) =
    CardRow(stringResource(R.string.text_related), list, onShowFull) {
        // The relation goes in the kind slot while score and year are null, so the info line shows
        // only the relation.
        CatalogGridItem(it.title, it.poster, it.relation, null, null, Modifier.width(112.dp)) { openRelated(it.route) }
    }

/** Every linked title, under the heading of its relation. */
@Composable
fun RelatedFull(related: Map<String, List<Related>>, show: Boolean, onDismiss: () -> Unit, onOpen: (Screen) -> Unit) =
    Overlay(show, stringResource(R.string.text_related), onDismiss) { padding ->
        LazyColumn(contentPadding = padding) {
            // Map order sets section order; each section is a heading item followed by one row per
            // title.
            related.forEach { (relation, list) ->
                item { ParagraphTitle(relation, Modifier.padding(16.dp)) }
                items(list) { ListItem({ Text(it.title) }, Modifier.clickable { onOpen(it.route) }) }
            }
        }
    }

/**
 * Profiles as 96 dp cards with no info line; a tap passes the profile id.
 */
@Composable
fun Profiles(list: List<Profile>, title: String, onShowFull: () -> Unit, onOpenProfile: (String) -> Unit) =
    CardRow(title, list, onShowFull) { CatalogGridItem(it.name, it.image, null, null, null, Modifier.width(96.dp)) { onOpenProfile(it.id) } }

/**
 * Full profile list with avatars; the caller's state keeps its scroll position.
 */
@Composable
fun ProfilesFull(list: List<Profile>, show: Boolean, title: String, state: LazyListState, onDismiss: () -> Unit, onOpen: (String) -> Unit) =
    Overlay(show, title, onDismiss) { padding ->
        LazyColumn(state = state, contentPadding = padding) {
            // A tap on any row passes that profile's id to onOpen.
            items(list) { ListItem({ Text(it.name) }, Modifier.clickable { onOpen(it.id) }, leadingContent = { Avatar(it.image) }) }
        }
    }
