/*
 * Material 3 modal bottom sheets for a detail screen: two action menus, one for people and
 * characters and one for media, plus a sheet of external links and a sheet of plain text items.
 * Taps are turned into ContentDetailEvent values or callbacks for the caller, so the caller holds
 * all state, including whether a sheet is visible. Account-only rows appear only while
 * preferences.token is non-null. AsyncData.Loading shows a small spinner and the loading label.
 * AsyncData.Success picks the label and icon from its data.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.LibraryBooks
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.ui.ExternalLink
import org.cyvolor.shikiapp.models.ui.UserRate
import org.cyvolor.shikiapp.network.response.AsyncData

/**
 * Person and character action menu. An empty kind sends Character.ToggleFavourite, and any other
 * kind sends Person.ToggleFavourite(kind). The defaults hide the website row and show favoured as
 * a finished "add" state, so the row can be tapped.
 */
@Composable
fun BottomSheet(sheetState: SheetState, website: String = "", kind: String = "",
    favoured: AsyncData<Boolean> = AsyncData.Success(false), handler: UriHandler = LocalUriHandler.current,
    onEvent: (ContentDetailEvent) -> Unit) {
    // Dismissing the sheet by swipe or scrim sends ShowSheet, so the caller's handler for that
    // event decides what visibility becomes.
    ModalBottomSheet({ onEvent(ContentDetailEvent.ShowSheet) }, sheetState = sheetState) {
        if (preferences.token != null) {
            ListItem({ Text(stringResource(when (favoured) {
                AsyncData.Loading -> R.string.text_loading
                is AsyncData.Success -> if (favoured.data) R.string.text_remove_fav else R.string.text_add_fav })) },
                Modifier.clickable(enabled = favoured is AsyncData.Success, onClick = {
                    if (kind.isNotEmpty()) onEvent(ContentDetailEvent.Person.ToggleFavourite(kind))
                    else onEvent(ContentDetailEvent.Character.ToggleFavourite) }),
                leadingContent = { when (favoured) {
                    AsyncData.Loading -> CircularProgressIndicator(Modifier.size(24.dp))
                    is AsyncData.Success -> Icon(Icons.Default.Favorite, null, tint = if (favoured.data) Color.Red else LocalContentColor.current) } })
        }
        // This row appears only for a non-empty website. The URI handler opens it directly without
        // going through onEvent.
        if (website.isNotEmpty()) ListItem({ Text(stringResource(R.string.text_open_website)) },
            Modifier.clickable { handler.openUri(website) },
            leadingContent = { Icon(Icons.Outlined.Public, null) })
        // Share only emits OpenLink. Which link is shared is up to the event handler.
        ListItem({ Text(stringResource(R.string.text_share)) }, Modifier.clickable { onEvent(ContentDetailEvent.OpenLink) },
            leadingContent = { Icon(Icons.Outlined.Share, null) })
    }
}

/**
 * Media action menu. The rate row sends Media.ShowRate. A null rate means no rating exists yet and
 * shows the "add" label; a non-null rate shows "change". Favourite toggling calls toggleFavourite
 * directly rather than emitting an event.
 */
@Composable
fun BottomSheet(state: SheetState, rate: AsyncData<UserRate?>, favoured: AsyncData<Boolean>,
    toggleFavourite: () -> Unit, onEvent: (ContentDetailEvent) -> Unit) {
    ModalBottomSheet({ onEvent(ContentDetailEvent.ShowSheet) }, sheetState = state) {
        if (preferences.token != null) {
            ListItem({ Text(stringResource(when (rate) {
                AsyncData.Loading -> R.string.text_loading
                is AsyncData.Success -> if (rate.data == null) R.string.text_add_rate else R.string.text_change_rate })) },
                Modifier.clickable { onEvent(ContentDetailEvent.Media.ShowRate) }, leadingContent = { when (rate) {
                    AsyncData.Loading -> CircularProgressIndicator(Modifier.size(24.dp))
                    is AsyncData.Success -> Icon(Icons.Outlined.Edit, null) } })
            ListItem({ Text(stringResource(when (favoured) {
                AsyncData.Loading -> R.string.text_loading
                is AsyncData.Success -> if (favoured.data) R.string.text_remove_fav else R.string.text_add_fav })) },
                Modifier.clickable(enabled = favoured is AsyncData.Success, onClick = toggleFavourite),
                leadingContent = { when (favoured) {
                    AsyncData.Loading -> CircularProgressIndicator(Modifier.size(24.dp))
                    is AsyncData.Success -> Icon(Icons.Default.Favorite, null, tint = if (favoured.data) Color.Red else LocalContentColor.current) } })
        }
        // The links and share rows need no token, so they appear even when signed out.
        ListItem({ Text(stringResource(R.string.text_links)) }, Modifier.clickable { onEvent(ContentDetailEvent.Media.ShowLinks) },
            leadingContent = { Icon(Icons.AutoMirrored.Outlined.LibraryBooks, null) })
        ListItem({ Text(stringResource(R.string.text_share)) }, Modifier.clickable { onEvent(ContentDetailEvent.OpenLink) },
            leadingContent = { Icon(Icons.Outlined.Share, null) })
    }
}

/**
 * Lists external links, each shown by its title; tapping a row opens its url through handler.
 * Dismissal calls hide.
 */
@Composable
fun LinksSheet(list: List<ExternalLink>, state: SheetState, hide: () -> Unit, handler: UriHandler = LocalUriHandler.current) {
    ModalBottomSheet(hide, sheetState = state) {
        LazyColumn { items(list) {
            with(it) { ListItem({ Text(title) }, modifier = Modifier.clickable { handler.openUri(url) },
                leadingContent = { Icon(Icons.AutoMirrored.Outlined.LibraryBooks, null) }) } }
        }
        // Bottom padding equal to the system bar insets keeps the last rows above the navigation
        // bar.
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }
}

/**
 * Read-only sheet with a left-aligned title over a scrollable list of strings. Dismissal calls
 * onHide, and the list is not clickable.
 */
@Composable
fun SheetColumn(list: List<String>, state: SheetState, label: String, onHide: () -> Unit) {
    ModalBottomSheet(onHide, sheetState = state) {
        Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
            Text(label, Modifier.padding(start = 12.dp, bottom = 8.dp), style = MaterialTheme.typography.titleLarge) }
        LazyColumn { items(list) { Text(it, Modifier.padding(8.dp)) } }
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }
}
