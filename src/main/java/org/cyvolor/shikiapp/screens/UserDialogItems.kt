package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.cyvolor.shikiapp.models.ui.list.Dialog
import org.cyvolor.shikiapp.ui.templates.Avatar
import org.cyvolor.shikiapp.ui.templates.trashIcon
import org.cyvolor.shikiapp.utils.navigation.Screen

/** A message of a conversation; its author's avatar opens their screen. */
@Composable
fun UserDialogItem(dialog: Dialog, onNavigate: (Screen) -> Unit) = ListItem({ Text(dialog.body) },
    overlineContent = { Text("${dialog.nickname} · ${dialog.date}") },
    leadingContent = { Avatar(dialog.avatar, Modifier.clickable { onNavigate(Screen.User(dialog.userId)) }) })

/** A dialog of the list, with its last message: a tap opens it, the trash button asks to delete it. */
@Composable
fun AllUserDialogItem(dialog: Dialog, onDialogClick: (Long, String) -> Unit, onDeleteDialog: (String) -> Unit) =
    ListItem({ Text(dialog.nickname) }, Modifier.clickable { onDialogClick(dialog.userId, dialog.nickname) },
        supportingContent = { Text(dialog.body, maxLines = 1) }, leadingContent = { Avatar(dialog.avatar) },
        trailingContent = { IconButton({ onDeleteDialog(dialog.nickname) }, content = trashIcon) })
