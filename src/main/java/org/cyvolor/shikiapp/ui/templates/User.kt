/*
 * User-profile parts: the avatar and nickname header, a chip for each menu entry, a plain
 * statistics list, and overlays for friends, clubs, favourites and history. Each overlay is drawn
 * through Overlay and takes its show flag and back callback from the caller. A tap on an item
 * passes a Screen to onNavigate.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.ui.list.Related
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.enums.UserMenu
import org.cyvolor.shikiapp.utils.navigation.Screen

@Composable
fun UserBriefItem(user: User) = Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
    // An 80 dp circular avatar, with the surfaceVariant fill showing behind it until the image
    // draws.
    AsyncImage(user.avatar, null, Modifier.size(80.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant))
    Text(user.nickname, style = MaterialTheme.typography.headlineSmall)
}

@Composable
fun UserMenuItems(onPick: (UserMenu) -> Unit) = FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // One chip per UserMenu entry, in declaration order; a tap hands the entry to onPick.
    UserMenu.entries.forEach { AssistChip({ onPick(it) }, { Text(stringResource(it.title)) }) }
}

/** How many titles user [id] has in each list, shown in place. */
@Composable
fun Statistics(id: Long, stats: List<Pair<String, Int>>, onNavigate: (Screen) -> Unit) = Column {
    ParagraphTitle(stringResource(R.string.text_statistics))
    // One row per pair, in list order, with no progress bars, unlike the title statistics overlay.
    stats.forEach { (name, count) -> ListItem({ Text(name) }, trailingContent = { Text(count.toString()) }) }
}

@Composable
fun DialogFriends(items: LazyPagingItems<UserBasic>, show: Boolean, back: () -> Unit, onNavigate: (Screen) -> Unit) =
    Overlay(show, stringResource(R.string.text_friends), back) { padding ->
        LazyColumn(contentPadding = padding) {
            // Friends come from paging; null placeholders draw nothing, and each row opens that
            // user's screen.
            items(items.itemCount) { index ->
                items[index]?.let { BasicContentItem(it.nickname, it.avatar, Modifier.clickable { onNavigate(Screen.User(it.id)) }) }
            }
        }
    }

@Composable
fun DialogClubs(items: List<BasicContent>, show: Boolean, back: () -> Unit, onNavigate: (Screen) -> Unit) =
    Overlay(show, stringResource(R.string.text_clubs), back) { padding ->
        LazyColumn(contentPadding = padding) {
            // Clubs come as a plain list; the id is converted with toLong for Screen.Club.
            items(items) { BasicContentItem(it.title, it.poster, Modifier.clickable { onNavigate(Screen.Club(it.id.toLong())) }) }
        }
    }

/** Each kind of favourite in a row of its own, whose scroll [states] holds one for each [FavouriteItem]. */
@Composable
fun DialogFavourites(favourites: Map<FavouriteItem, List<Related>>, states: List<LazyListState>, show: Boolean, back: () -> Unit,
    onNavigate: (Screen) -> Unit) = Overlay(show, stringResource(R.string.text_favourites), back) { padding ->
    LazyColumn(contentPadding = padding) {
        // Only kinds with a non-empty list get a section, in FavouriteItem declaration order.
        items(FavouriteItem.entries.filter { favourites[it].orEmpty().isNotEmpty() }) { item ->
            ParagraphTitle(stringResource(item.title), Modifier.padding(16.dp))
            // States are picked by ordinal, not by position in the filtered list, so each kind
            // keeps its own scroll position when other kinds are hidden; states needs one entry
            // per FavouriteItem.
            LazyRow(state = states[item.ordinal], horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The !! holds because the filter above kept only kinds that have a list.
                items(favourites[item]!!) { CatalogGridItem(it.title, it.poster, null, null, null, Modifier.width(112.dp)) { onNavigate(it.route) } }
            }
        }
    }
}

/**
 * Paged history of titles in an overlay.
 */
@Composable
fun DialogHistory(items: LazyPagingItems<Related>, show: Boolean, back: () -> Unit, onNavigate: (Screen) -> Unit) =
    Overlay(show, stringResource(R.string.text_history), back) { padding ->
        LazyColumn(contentPadding = padding) {
            // The relation text goes on the second line, and a tap opens the title's route.
            items(items.itemCount) { index ->
                items[index]?.let { ListItem({ Text(it.title) }, Modifier.clickable { onNavigate(it.route) }, supportingContent = { Text(it.relation) }) }
            }
        }
    }
