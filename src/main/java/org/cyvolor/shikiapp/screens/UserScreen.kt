/*
 * Shows a user profile and the overlays opened from it. UserScreen collects UserViewModel's
 * response and state and passes a successful User to UserView. UserView draws a top bar and a
 * scrolling profile, then composes every overlay each time: the comments sheet, the messages
 * panel, the friends, clubs, favourites and history dialogs, and the friend confirmation. Each
 * overlay is shown or hidden by a flag in UserState, and every user action goes back as a
 * ContentDetailEvent through onEvent. DialogUserDialogs has its own UserMessagesViewModel, which
 * switches between the list of all dialogs and one open conversation.
 */
package org.cyvolor.shikiapp.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.di.preferences
import org.cyvolor.shikiapp.events.ContentDetailEvent
import org.cyvolor.shikiapp.models.states.UserMessagesState
import org.cyvolor.shikiapp.models.states.UserState
import org.cyvolor.shikiapp.models.states.showClubs
import org.cyvolor.shikiapp.models.states.showDialogDelete
import org.cyvolor.shikiapp.models.states.showFavourite
import org.cyvolor.shikiapp.models.states.showFriends
import org.cyvolor.shikiapp.models.states.showHistory
import org.cyvolor.shikiapp.models.ui.Comment
import org.cyvolor.shikiapp.models.ui.User
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.models.viewModels.UserMessagesViewModel
import org.cyvolor.shikiapp.models.viewModels.UserViewModel
import org.cyvolor.shikiapp.network.response.Response
import org.cyvolor.shikiapp.ui.templates.Comments
import org.cyvolor.shikiapp.ui.templates.DialogClubs
import org.cyvolor.shikiapp.ui.templates.DialogFavourites
import org.cyvolor.shikiapp.ui.templates.DialogFriends
import org.cyvolor.shikiapp.ui.templates.DialogHistory
import org.cyvolor.shikiapp.ui.templates.ErrorScreen
import org.cyvolor.shikiapp.ui.templates.IconComment
import org.cyvolor.shikiapp.ui.templates.LoadingScreen
import org.cyvolor.shikiapp.ui.templates.NavigationIcon
import org.cyvolor.shikiapp.ui.templates.Statistics
import org.cyvolor.shikiapp.ui.templates.UserBriefItem
import org.cyvolor.shikiapp.ui.templates.UserMenuItems
import org.cyvolor.shikiapp.utils.enums.FavouriteItem
import org.cyvolor.shikiapp.utils.extensions.NavigationBarVisibility
import org.cyvolor.shikiapp.utils.navigation.Screen

/**
 * Both flows are collected with lifecycle awareness. Only a Success response renders the profile,
 * and any Response subtype not listed in the when renders nothing.
 */
@Composable
fun UserScreen(onNavigate: (Screen) -> Unit, back: () -> Unit) {
    val viewModel = viewModel<UserViewModel>()
    val response by viewModel.response.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The local res allows the smart cast to Success, because response is a delegated property.
    // remember(viewModel) keeps one function reference for as long as the view model stays the
    // same, so UserView does not get a new onEvent on every recomposition.
    when (val res = response) {
        is Response.Loading -> LoadingScreen()
        is Response.Error -> ErrorScreen()
        is Response.Success -> UserView(res.data, state, remember(viewModel) { viewModel::onEvent }, onNavigate, back)
        else -> Unit
    }
}

/**
 * This function keeps no flags of its own. Opening and closing each overlay sends an event and
 * waits for a new UserState, so what is shown always follows the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserView(
    user: User,
    state: UserState,
    onEvent: (ContentDetailEvent) -> Unit,
    onNavigate: (Screen) -> Unit,
    back: () -> Unit,
    visibility: NavigationBarVisibility? = null
) {
    // This is remembered here rather than inside Comments, so the sheet's scroll position survives
    // the sheet being hidden and shown again while UserView stays composed.
    val listState = rememberLazyListState()
    // All three paging flows are collected as soon as the profile is composed, not only when their
    // dialog opens. The comments instance is shared by the top bar actions and the Comments sheet,
    // so both see the same loaded pages.
    val friends = user.friends.collectAsLazyPagingItems()
    val historyState = user.history.collectAsLazyPagingItems()
    val commentsState = user.comments.collectAsLazyPagingItems()
    // One LazyListState per FavouriteItem entry, in the same order as FavouriteItem.entries. The
    // loop always runs the same number of times, so each state stays tied to its entry across
    // recompositions.
    val favourites = FavouriteItem.entries.map { rememberLazyListState() }

    // The scaffold's top padding is used for both the top and the bottom of the list, because
    // PaddingValues(horizontal, vertical) applies the vertical value to both sides. In the top
    // bar, both navigation branches call back; only the icon differs between the user's own
    // profile and someone else's.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.text_user)
                    )
                },
                navigationIcon = {
                    if (preferences.userId == user.id)
                        IconButton(back) {
                            Icon(
                                painter = painterResource(R.drawable.vector_release),
                                contentDescription = null
                            )
                        }
                    else NavigationIcon(back)
                },
                actions = {
                    TopBarActions(user, onEvent, commentsState)
                }
            )
        },
        content = { padding ->
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = padding.calculateTopPadding()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item { UserBriefItem(user) }

                item {
                    // The wrapper is rebuilt only when onEvent changes. Each selection from
                    // UserMenuItems becomes a PickMenu event, and the dialogs below clear it with
                    // PickMenu(null).
                    UserMenuItems(remember(onEvent) {
                        { onEvent(ContentDetailEvent.User.PickMenu(it)) }
                    })
                }

                // Statistics appear only when the profile belongs to someone other than the stored
                // user id.
                if (preferences.userId != user.id)
                    item {
                        Statistics(
                            id = user.id,
                            stats = user.stats,
                            onNavigate = onNavigate
                        )
                    }

                // An empty about text adds neither the spacer item nor the about column, so the
                // list ends right after the previous item.
                if (user.about.isNotEmpty()) {
                    item {
                        Spacer(Modifier.height(8.dp))
                    }

                    item {
                        Column(
                            modifier = Modifier.wrapContentHeight(),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.text_about_me),
                                style = MaterialTheme.typography.titleLarge
                            )

                            Text(user.about)
                        }
                    }
                }
            }
        }
    )

    // This reruns whenever any of the three keys changes. The navigation bar is shown only when
    // settings are closed, no menu item is picked and the messages panel is hidden. For example,
    // picking a menu item hides the bar, and PickMenu(null) from a dialog's back shows it again.
    // With the default null visibility it does nothing.
    LaunchedEffect(state.showSettings, state.menu, state.showDialogs) {
        visibility?.apply {
            if (!state.showSettings && state.menu == null && !state.showDialogs)
                show()
            else hide()
        }
    }

    // The same ShowComments event is sent to open the sheet from the top bar and to dismiss it
    // here.
    Comments(
        comments = commentsState,
        show = state.showComments,
        state = listState,
        onDismiss = { onEvent(ContentDetailEvent.ShowComments) },
        onNavigate = onNavigate
    )

    // On the user's own profile both ids are null, so the panel opens on the list of all dialogs.
    // For another user, the nickname and id are passed, so the panel opens straight into the
    // conversation with that user.
    DialogUserDialogs(
        hide = { onEvent(ContentDetailEvent.User.ShowDialogs) },
        visible = state.showDialogs,
        dialogId = if (preferences.userId != user.id) user.nickname else null,
        userId = if (preferences.userId != user.id) user.id else null,
        onNavigate = onNavigate
    )

    // Friends, clubs, favourites and history all close with PickMenu(null), the same event that
    // selects them with a non-null value.
    DialogFriends(
        items = friends,
        show = state.showFriends,
        back = { onEvent(ContentDetailEvent.User.PickMenu(null)) },
        onNavigate = onNavigate
    )

    // Clubs come as a plain value from User, not from a paging flow like friends and history.
    DialogClubs(
        items = user.clubs,
        show = state.showClubs,
        back = { onEvent(ContentDetailEvent.User.PickMenu(null)) },
        onNavigate = onNavigate
    )

    DialogFavourites(
        favourites = user.favourites,
        states = favourites,
        show = state.showFavourite,
        back = { onEvent(ContentDetailEvent.User.PickMenu(null)) },
        onNavigate = onNavigate
    )

    DialogHistory(
        items = historyState,
        show = state.showHistory,
        back = { onEvent(ContentDetailEvent.User.PickMenu(null)) },
        onNavigate = onNavigate
    )

    // The confirmation is composed only while its flag is set. inFriends chooses between the add
    // and remove wording.
    if (state.showDialogToggleFriend)
        DialogToggleFriend(
            added = user.inFriends,
            onEvent = onEvent
        )
}

/**
 * On the user's own profile, this shows messages and settings buttons. For other users it shows
 * the comments icon, a friend button only when a token is stored, and a button that opens the
 * messages panel on this user's conversation.
 */
@Composable
private fun TopBarActions(
    user: User,
    onEvent: (ContentDetailEvent) -> Unit,
    comments: LazyPagingItems<Comment>
) {
    if (preferences.userId == user.id) {
        IconButton({ onEvent(ContentDetailEvent.User.ShowDialogs) }) {
            Icon(
                painter = painterResource(R.drawable.vector_messages),
                contentDescription = null
            )
        }
        IconButton({ onEvent(ContentDetailEvent.User.ShowSettings) }) {
            Icon(
                painter = painterResource(R.drawable.vector_settings),
                contentDescription = null
            )
        }
    } else {
        IconComment(comments) {
            onEvent(ContentDetailEvent.ShowComments)
        }

        if (preferences.token != null && preferences.userId != user.id)
            // The icon reflects the current inFriends value. Tapping it only opens
            // DialogToggleFriend; the change itself is sent from that dialog.
            IconButton({ onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }) {
                Icon(
                    painter = painterResource(
                        if (user.inFriends) R.drawable.vector_remove_friend
                        else R.drawable.vector_add_friend
                    ),
                    contentDescription = null
                )
            }

        IconButton({ onEvent(ContentDetailEvent.User.ShowDialogs) }) {
            Icon(
                painter = painterResource(R.drawable.vector_user),
                contentDescription = null
            )
        }
    }
}

/**
 * Dismissing the dialog and pressing "no" both send ShowDialogToggleFriend, the same event that
 * opened it. "Yes" sends only ToggleFriend, so the dialog stays until the view model clears
 * showDialogToggleFriend.
 */
@Composable
private fun DialogToggleFriend(
    added: Boolean,
    onEvent: (ContentDetailEvent) -> Unit
) {
    AlertDialog(
        title = {
            Text(
                stringResource(
                    if (added) R.string.text_remove_friend
                    else R.string.text_add_friend
                )
            )
        },
        text = {
            Text(
                text = stringResource(
                    if (added) R.string.text_confirm_remove_friend
                    else R.string.text_confirm_add_friend
                ),
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismissRequest = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) },
        confirmButton = {
            TextButton(
                onClick = { onEvent(ContentDetailEvent.User.ToggleFriend) }
            ) { Text(stringResource(R.string.text_yes)) }
        },
        dismissButton = {
            TextButton(
                onClick = { onEvent(ContentDetailEvent.User.ShowDialogToggleFriend) }
            ) { Text(stringResource(R.string.text_no)) }
        }
    )
}

/**
 * The panel slides in from the right edge and out to it, because the offset lambda returns the
 * full width. viewModel() here resolves through the enclosing ViewModelStoreOwner, so the same
 * instance is returned each time the panel reopens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DialogUserDialogs(
    hide: () -> Unit,
    visible: Boolean,
    onNavigate: (Screen) -> Unit,
    dialogId: String? = null,
    userId: Long? = null
) {
    AnimatedVisibility(
        visible = visible,
        enter = slideInHorizontally { it },
        exit = slideOutHorizontally { it }
    ) {
        val viewModel = viewModel<UserMessagesViewModel>()
        val state by viewModel.state.collectAsStateWithLifecycle()
        val response by viewModel.response.collectAsStateWithLifecycle()
        val messages by viewModel.messages.collectAsStateWithLifecycle()

        // The Unit key runs this once each time the panel's content enters composition, so every
        // opening reloads either one conversation or the whole list. A conversation is requested
        // only when both ids are present.
        LaunchedEffect(Unit) {
            if (dialogId != null && userId != null)
                viewModel.getDialog(userId, dialogId)
            else viewModel.getDialogs()
        }

        // An opened dialog returns to the dialog list unless this screen was opened for a single user
        BackHandler(visible) {
            if (state.dialogId != null && userId == null)
                viewModel.showDialogs()
            else hide()
        }

        // The title shows the open dialog's id (the nickname passed to getDialog) on one
        // ellipsized line, or the generic dialogs title when no conversation is open.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = state.dialogId ?: stringResource(R.string.text_dialogs),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    },
                    navigationIcon = {
                        NavigationIcon {
                            // This applies the same rule as the BackHandler above, so the toolbar
                            // arrow and the system back button always behave the same way.
                            if (state.dialogId != null && userId == null)
                                viewModel.showDialogs()
                            else hide()
                        }
                    }
                )
            },
            content = { padding ->
                Crossfade(state.dialogId) {
                    // it is the Crossfade target, so during the fade the outgoing content keeps
                    // the branch it was drawn with. Clicking a list row calls getDialog with that
                    // row's id and nickname, the same call used when the panel is opened for one
                    // user.
                    if (it == null)
                        AllUserDialogs(
                            response = response,
                            reload = viewModel::reload,
                            onDialogClick = { id, nickname ->
                                viewModel.getDialog(id, nickname)
                            },
                            onDeleteDialog = { id ->
                                viewModel.showDelete(id)
                            },
                            padding = padding
                        )
                    else UserDialog(
                        response = messages,
                        state = state,
                        padding = padding,
                        reload = viewModel::reload,
                        updateText = viewModel::setText,
                        sendMessage = viewModel::sendMessage,
                        onNavigate = onNavigate
                    )
                }
            }
        )

        // A null toDeleteId becomes an empty string, which is then formatted into the confirmation
        // text.
        if (state.showDialogDelete)
            DialogRemoveUserDialog(
                name = state.toDeleteId.orEmpty(),
                hide = viewModel::hideDelete,
                remove = viewModel::deleteDialog
            )
    }
}

/**
 * Shows one conversation. imePadding lifts the whole column above the keyboard, and weight(1f)
 * gives the message list all the height left above the input row.
 */
@Composable
private fun UserDialog(
    reload: () -> Unit,
    response: Response<List<Dialog>, Throwable>,
    updateText: (String) -> Unit,
    sendMessage: () -> Unit,
    state: UserMessagesState,
    padding: PaddingValues,
    onNavigate: (Screen) -> Unit
) {
    when (val res = response) {
        is Response.Loading -> LoadingScreen()
        is Response.Error -> ErrorScreen(reload)
        is Response.Success -> {
            Column(Modifier.imePadding()) {
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Bottom,
                    reverseLayout = true,
                    contentPadding = padding
                ) {
                    // With reverseLayout, index 0 of res.data is drawn at the bottom and later
                    // items stack upward. Arrangement.Bottom keeps a short conversation pinned to
                    // the bottom.
                    items(res.data) {
                        UserDialogItem(it, onNavigate)
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Spacer(Modifier.width(8.dp))

                    // The field is controlled: it shows only state.text. Each edit goes to
                    // updateText, so typed characters appear only after the view model updates
                    // state.text.
                    OutlinedTextField(
                        value = state.text,
                        { updateText(it) },
                        modifier = Modifier.weight(1f),
                        placeholder = {
                            Text(text = stringResource(R.string.text_write_message))
                        },
                        maxLines = 1
                    )

                    // Sending is disabled only for an empty string; text made only of spaces still
                    // enables the button.
                    IconButton(
                        { sendMessage() },
                        enabled = state.text.isNotEmpty()
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.vector_send),
                            contentDescription = null
                        )
                    }
                }
            }
        }
        else -> Unit
    }
}

/**
 * Shows the list of all dialogs. A row click passes an id and nickname for opening that
 * conversation, and a delete passes a string id for confirmation.
 */
@Composable
private fun AllUserDialogs(
    reload: () -> Unit,
    response: Response<List<Dialog>, Throwable>,
    onDialogClick: (Long, String) -> Unit,
    onDeleteDialog: (String) -> Unit,
    padding: PaddingValues
) {
    when (val res = response) {
        is Response.Loading -> LoadingScreen()
        is Response.Error -> ErrorScreen(reload)
        is Response.Success -> {
            LazyColumn(
                contentPadding = padding
            ) {
                items(res.data) {
                    AllUserDialogItem(it, onDialogClick, onDeleteDialog)
                }
            }
        }
        else -> Unit
    }
}

/**
 * Tapping outside the dialog and pressing "no" both call hide. "Yes" calls only remove, so the
 * dialog stays until showDialogDelete is cleared.
 */
@Composable
private fun DialogRemoveUserDialog(
    name: String,
    hide: () -> Unit,
    remove: () -> Unit
) {
    AlertDialog(
        text = {
            Text(
                text = stringResource(R.string.text_sure_to_delete_dialog, name),
                style = MaterialTheme.typography.bodyLarge
            )
        },
        onDismissRequest = hide,
        confirmButton = {
            TextButton(
                onClick = remove
            ) { Text(stringResource(R.string.text_yes)) }
        },
        dismissButton = {
            TextButton(
                onClick = hide
            ) { Text(stringResource(R.string.text_no)) }
        }
    )
}
