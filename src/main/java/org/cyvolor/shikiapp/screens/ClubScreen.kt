/*
 * Renders a club's page as a Compose screen driven by ClubViewModel. ClubScreen collects the view
 * model's response, state and paged content, shows an error or loading screen until the club
 * arrives, then hands everything to ClubView. ClubView draws the main page and, over it, sliding
 * full-screen panels for members, picked content, images, related clubs and comments, plus a
 * bottom sheet and a zoomable image dialog. User actions travel back as ClubEvent values through a
 * single onEvent callback, and ClubState flags decide which overlay is visible. Join and leave
 * results come back separately on the view model's join channel and appear as toasts.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package org.cyvolor.shikiapp.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import androidx.paging.compose.LazyPagingItems
import coil3.compose.AsyncImage
import kotlinx.coroutines.flow.collectLatest
import me.saket.telephoto.zoomable.coil3.ZoomableAsyncImage
import org.cyvolor.shikiapp.R.drawable
import org.cyvolor.shikiapp.R.string.club_join
import org.cyvolor.shikiapp.R.string.club_leave
import org.cyvolor.shikiapp.R.string.club_member
import org.cyvolor.shikiapp.R.string.club_not_member
import org.cyvolor.shikiapp.R.string.club_not_swallow
import org.cyvolor.shikiapp.R.string.club_show
import org.cyvolor.shikiapp.R.string.club_swallow
import org.cyvolor.shikiapp.R.string.menu_user_menu
import org.cyvolor.shikiapp.R.string.notification_error
import org.cyvolor.shikiapp.R.string.preference_clubs
import org.cyvolor.shikiapp.R.string.preference_information
import org.cyvolor.shikiapp.R.string.text_club
import org.cyvolor.shikiapp.R.string.text_images
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ClubEvent
import org.cyvolor.shikiapp.events.ClubEvent.JoinClub
import org.cyvolor.shikiapp.events.ClubEvent.LeaveClub
import org.cyvolor.shikiapp.events.ClubEvent.PickItem
import org.cyvolor.shikiapp.events.ClubEvent.ShowBottomSheet
import org.cyvolor.shikiapp.events.ClubEvent.ShowClubs
import org.cyvolor.shikiapp.events.ClubEvent.ShowComments
import org.cyvolor.shikiapp.events.ClubEvent.ShowFullImage
import org.cyvolor.shikiapp.models.data.ClubImages
import org.cyvolor.shikiapp.models.data.UserBasic
import org.cyvolor.shikiapp.models.states.ClubState
import org.cyvolor.shikiapp.models.states.showContent
import org.cyvolor.shikiapp.models.states.showImages
import org.cyvolor.shikiapp.models.states.showMembers
import org.cyvolor.shikiapp.models.ui.Club
import org.cyvolor.shikiapp.models.ui.list.BasicContent
import org.cyvolor.shikiapp.models.viewModels.ClubViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.BasicContentItem
import org.cyvolor.shikiapp.ui.templates.CatalogGridItem
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.utils.enums.ClubMenu
import org.cyvolor.shikiapp.utils.enums.JoinChannel
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Entry composable for the club route. Navigation goes out through onNavigate and back, so this
 * screen only emits Screen values and never navigates on its own.
 */
@Composable
fun ClubScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    // viewModel() returns the same ClubViewModel across recompositions and configuration changes
    // within the current ViewModelStoreOwner, so the response, state and paging flows survive a
    // rotation.
    val model = viewModel<ClubViewModel>()
    val context = LocalContext.current
    val response by model.response.collectAsStateWithLifecycle()
    val state by model.state.collectAsStateWithLifecycle()
    // Collected at screen level, so the content paging flow is collected both while the response
    // is still loading and after it succeeds.
    val content = model.content.collectAsLazyPagingItems()
    // Only Success renders the page, and the else branch leaves the screen blank for any other
    // Response. remember(model) keeps the same method reference while the model is unchanged, so
    // ClubView receives a stable onEvent and is not recomposed just because a new lambda was
    // built.
    when (val data = response) {
        is Response.Error -> ErrorScreen()
        Response.Loading -> LoadingScreen()
        is Response.Success -> ClubView(data.data, state, content, remember(model) { model::onEvent }, onNavigate, back)
        else -> {}
    }
    // Reports the result of joining or leaving the club
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this collector starts once when ClubScreen enters composition and
        // lives until it leaves. collectLatest would cancel an unfinished handler when a newer
        // result arrives, but showing a toast does not suspend.
        model.joinChannel.collectLatest {
            when (it) {
                // makeText receives string resource ids here, so the message text is resolved from
                // resources through the current context.
                JoinChannel.ERROR -> Toast.makeText(context, notification_error, Toast.LENGTH_SHORT).show()
                JoinChannel.MEMBER -> Toast.makeText(context, club_member, Toast.LENGTH_SHORT).show()
                JoinChannel.NOT_MEMBER -> Toast.makeText(context, club_not_member, Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/**
 * Draws the club page and then composes every overlay after the Scaffold. Later siblings draw on
 * top, so the panels cover the page, and the dialog or sheet covers the panels.
 */
@Composable
private fun ClubView(
    club: Club, state: ClubState, content: LazyPagingItems<BasicContent>,
    onEvent: (ClubEvent) -> Unit, onNavigate: (Screen) -> Unit, back: () -> Unit
) {
    // Hoisted to ClubView and passed to Comments, so this state outlives the Comments panel's own
    // visibility changes.
    val list = rememberLazyListState()
    // Each paging flow from Club is collected as soon as the page shows, whether or not its panel
    // is visible, so reopening a panel reuses the items already loaded.
    val members = club.members.collectAsLazyPagingItems()
    val images = club.images.collectAsLazyPagingItems()
    val related = club.clubs.collectAsLazyPagingItems()
    val comments = club.comments.collectAsLazyPagingItems()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(text_club)) },
                navigationIcon = { NavigationIcon(back) },
                actions = {
                    IconButton({ onEvent(ShowComments) }) { Icon(Icons.AutoMirrored.Outlined.Comment, null) }
                    IconButton({ onEvent(ShowBottomSheet) }) {
                        Icon(Icons.Outlined.MoreVert, null)
                    }
                }
            )
        },
        content = { scaffoldPadding ->
            LazyColumn(
                contentPadding = PaddingValues(8.dp, scaffoldPadding.calculateTopPadding()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item {
                    ListItem(
                        headlineContent = {
                            Text(stringResource(preference_information))
                        },
                        overlineContent = {
                            Text(club.name, style = MaterialTheme.typography.titleLarge)
                        },
                        leadingContent = {
                            AsyncImage(club.image, null, Modifier.size(80.dp).border(1.dp, Color.Gray))
                        }
                    )
                }
                item {
                    Text(stringResource(menu_user_menu), Modifier.padding(horizontal = 16.dp))
                }
                // These chips are the only place a PickItem carries a menu type. Every close
                // action below sends PickItem() with no argument.
                item {
                    ClubMenuItems(onEvent)
                }
                item {
                    HorizontalDivider()
                }
                item {
                    Text(club.description)
                }
            }
        }
    )
    // Members, Content and Images close by sending PickItem() without a type. Their visibility
    // comes from showMembers, showContent and showImages, which are extension properties on
    // ClubState imported from the states package.
    Members(members, state.showMembers, onNavigate) { onEvent(PickItem()) }
    Content(content, state, state.showContent, onNavigate) { onEvent(PickItem()) }
    Images(images, state.showImages, onEvent) { onEvent(PickItem()) }
    // Related clubs and comments close by re-sending the same event that opens them, ShowClubs
    // from the bottom sheet and ShowComments from the top bar, so these two events act as toggles.
    Clubs(related, state.showClubs, onNavigate) { onEvent(ShowClubs) }
    Comments(comments, state.showComments, list, { onEvent(ShowComments) }, onNavigate)
    // The image dialog takes precedence over the bottom sheet. While showFullImage is true, the
    // sheet is not composed even if showBottomSheet is also set. ShowFullImage() with no URL is
    // the dismiss event.
    if (state.showFullImage) DialogImage(state) { onEvent(ShowFullImage()) }
    else if (state.showBottomSheet) BottomSheet(state, onEvent)
}

/**
 * Lays out every ClubMenu entry as chips, two per row. With five entries, chunked(2) gives rows of
 * 2, 2 and 1. Because each chip has weight(1f), the lone chip in the last row spans the full
 * width.
 */
@Composable
private fun ClubMenuItems(onEvent: (ClubEvent) -> Unit) {
    Column(
        Modifier.wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ClubMenu.entries.chunked(2).forEach {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(48.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // selected is fixed to true, so every chip is drawn in the selected style. Tapping
                // a chip sends PickItem with that entry.
                it.forEach { type ->
                    FilterChip(
                        true, { onEvent(PickItem(type)) }, { Text(stringResource(type.title)) },
                        Modifier.height(48.dp).weight(1f),
                        trailingIcon = {
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                null,
                                Modifier.size(FilterChipDefaults.IconSize)
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * Full-screen panel that slides in from the right edge. The offset lambda receives the content
 * width, so the panel starts exactly one width off-screen and leaves the same way.
 */
@Composable
private fun Members(members: LazyPagingItems<UserBasic>, visible: Boolean, onNavigate: (Screen) -> Unit, hide: () -> Unit) {
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        // BackHandler sits inside the animated content, which stays composed during the exit
        // slide. Passing visible as enabled stops it from consuming back presses while the panel
        // is sliding away.
        BackHandler(visible, hide)
        Scaffold(topBar = { TopAppBar({ Text("Members") }, navigationIcon = { NavigationIcon(hide) }) }) {
            // Only the refresh load state chooses between error, spinner and grid. Later page
            // loads appear as extra items at the end of the grid.
            when (members.loadState.refresh) {
                is LoadState.Error -> ErrorScreen()
                LoadState.Loading -> LoadingScreen()
                is LoadState.NotLoading -> {
                    LazyVerticalGrid(
                        GridCells.FixedSize(70.dp), contentPadding = it, verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalArrangement = Arrangement.SpaceAround
                    ) {
                        // Reading members[it] returns the item and also tells Paging which index
                        // is in view, which is what triggers loading of further pages. A null
                        // result is a placeholder and renders nothing.
                        items(members.itemCount) {
                            members[it]?.let {
                                Column(
                                    Modifier.clickable { onNavigate(Screen.User(it.id)) },
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    AsyncImage(it.avatar, null, Modifier.size(64.dp).padding(4.dp).clip(CircleShape))
                                    Text(it.nickname, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.labelMedium)
                                }
                            }
                        }
                        // maxLineSpan makes the spinner take a whole row instead of one 70 dp
                        // cell.
                        if (members.loadState.append is LoadState.Loading) {
                            item(span = { GridItemSpan(maxLineSpan) }) { LoadingScreen() }
                        }
                        // hasError is true for an error in any load state. Refresh errors already
                        // took the branch above, so inside this branch it reflects append or
                        // prepend failures and shows a retry cell.
                        if (members.loadState.hasError) {
                            item { ErrorScreen(members::retry) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the paged items for the menu entry stored in state.menu. The title and the tap routing
 * both read that field, so a null menu gives an empty title and taps that do nothing.
 */
@Composable
private fun Content(
    content: LazyPagingItems<BasicContent>,
    state: ClubState,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    hide: () -> Unit
) {
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        BackHandler(visible, hide)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { state.menu?.let { Text(stringResource(it.title)) } },
                    navigationIcon = {
                        IconButton(onClick = hide) {
                            Icon(painterResource(drawable.ic_close), contentDescription = null)
                        }
                    }
                )
            }
        ) {
            when (content.loadState.refresh) {
                is LoadState.Error -> ErrorScreen()
                LoadState.Loading -> LoadingScreen()
                is LoadState.NotLoading -> {
                    // Fixed 116 dp columns with SpaceAround. Ignoring any horizontal padding, a
                    // 360 dp wide screen fits three columns (348 dp) and spreads the remaining 12
                    // dp around them.
                    LazyVerticalGrid(
                        columns = GridCells.FixedSize(116.dp),
                        contentPadding = it,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalArrangement = Arrangement.SpaceAround
                    ) {
                        items(content.itemCount) {
                            content[it]?.let {
                                // The three nulls leave those CatalogGridItem parameters unset.
                                // animateItem animates items as they appear or move within the
                                // grid.
                                CatalogGridItem(
                                    it.title,
                                    it.poster,
                                    null,
                                    null,
                                    null,
                                    Modifier.animateItem()
                                ) {
                                    // Routing depends on state.menu, not on the item. MANGA and
                                    // RANOBE both open the manga screen, CHARACTERS opens a
                                    // character, and any other value, including null, ignores the
                                    // tap.
                                    when (state.menu) {
                                        ClubMenu.ANIME -> onNavigate(Screen.Anime(it.id))
                                        ClubMenu.MANGA, ClubMenu.RANOBE -> onNavigate(Screen.Manga(it.id))
                                        ClubMenu.CHARACTERS -> onNavigate(Screen.Character(it.id))
                                        else -> {}
                                    }
                                }
                            }
                        }
                        if (content.loadState.append is LoadState.Loading) {
                            item(span = { GridItemSpan(maxLineSpan) }) { LoadingScreen() }
                        }
                        if (content.loadState.hasError) {
                            item { ErrorScreen(content::retry) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows club images in a staggered grid whose columns adapt to a minimum width of 120 dp.
 * Thumbnails load from mainUrl, but a tap requests the full image by originalUrl.
 */
@Composable
private fun Images(images: LazyPagingItems<ClubImages>, visible: Boolean, onEvent: (ClubEvent) -> Unit, hide: () -> Unit) {
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        BackHandler(visible, hide)
        Scaffold(topBar = { TopAppBar({ Text(stringResource(text_images)) }, navigationIcon = { NavigationIcon(hide) }) }) {
            when (images.loadState.refresh) {
                is LoadState.Error -> ErrorScreen()
                LoadState.Loading -> LoadingScreen()
                is LoadState.NotLoading -> {
                    LazyVerticalStaggeredGrid(
                        StaggeredGridCells.Adaptive(120.dp),
                        Modifier.fillMaxSize(),
                        contentPadding = it,
                        verticalItemSpacing = 4.dp,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // originalUrl is the lazy key, so it must be unique across all loaded
                        // pages, because Compose lazy layouts reject duplicate keys. For
                        // placeholders, itemKey falls back to an index-based key.
                        items(images.itemCount, key = images.itemKey { it.originalUrl }) {
                            images[it]?.let {
                                AsyncImage(
                                    model = it.mainUrl,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight()
                                        .clickable { onEvent(ShowFullImage(it.originalUrl)) },
                                    contentScale = ContentScale.Crop,
                                    filterQuality = FilterQuality.High
                                )
                            }
                        }
                        if (images.loadState.append is LoadState.Loading) {
                            // FullLine is the staggered grid's way to make the append spinner span
                            // every column.
                            item(span = StaggeredGridItemSpan.FullLine) { LoadingScreen() }
                        }
                        if (images.loadState.hasError) {
                            item { ErrorScreen(images::retry) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders whatever related clubs are loaded. Unlike the other panels, this list has no branch on
 * refresh state and no append spinner or retry item.
 */
@Composable
private fun Clubs(related: LazyPagingItems<BasicContent>, visible: Boolean, onNavigate: (Screen) -> Unit, hide: () -> Unit) {
    AnimatedVisibility(visible, enter = slideInHorizontally { it }, exit = slideOutHorizontally { it }) {
        BackHandler(visible, hide)
        Scaffold(topBar = { TopAppBar({ Text(stringResource(preference_clubs)) }, navigationIcon = { NavigationIcon(hide) }) }) {
            LazyColumn(contentPadding = it) {
                // Keyed by item id. The same id is converted with toLong() to build the
                // Screen.Club target.
                items(related.itemCount, key = related.itemKey { it.id }) {
                    related[it]?.let {
                        BasicContentItem(
                            it.title,
                            it.poster,
                            Modifier.clickable { onNavigate(Screen.Club(it.id.toLong())) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Swiping the sheet away or tapping outside it sends ShowBottomSheet, the same event the top bar's
 * more button sends to open it. sheetState is taken from ClubState rather than remembered here.
 */
@Composable
private fun BottomSheet(state: ClubState, onEvent: (ClubEvent) -> Unit) {
    ModalBottomSheet({ onEvent(ShowBottomSheet) }, sheetState = state.sheetState) {
        ListItem(
            headlineContent = { Text(stringResource(preference_clubs)) },
            modifier = Modifier.clickable { onEvent(ShowClubs) },
            leadingContent = { Text(stringResource(club_show)) }
        )
        // Join and leave are offered only when preferences holds a token. isMember then picks
        // which of the two rows appears, and the outcome arrives later as a toast from the join
        // channel.
        if (preferences.token != null) {
            if (state.isMember) {
                ListItem(
                    headlineContent = { Text(stringResource(club_leave)) },
                    modifier = Modifier.clickable { onEvent(LeaveClub) },
                    leadingContent = { Text(stringResource(club_not_swallow)) }
                )
            } else {
                ListItem(
                    headlineContent = { Text(stringResource(club_join)) },
                    modifier = Modifier.clickable { onEvent(JoinClub) },
                    leadingContent = { Text(stringResource(club_swallow)) }
                )
            }
        }
        // Adds the system bar height below the last row, so it is not hidden under the navigation
        // bar.
        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
    }
}

/**
 * Shows state.image in a dialog with pinch-to-zoom from telephoto. A back press or a tap outside
 * calls onDismiss, which ClubView maps to ShowFullImage() with no URL.
 */
@Composable
private fun DialogImage(state: ClubState, onDismiss: () -> Unit) {
    Dialog(onDismiss) {
        ZoomableAsyncImage(
            state.image, null, Modifier.fillMaxSize().padding(16.dp)
        )
    }
}
