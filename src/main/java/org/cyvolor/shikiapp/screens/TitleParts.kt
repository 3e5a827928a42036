/*
 * Small building blocks of the title screen: a chip that shows one genre, and a fixed-width
 * clickable card that stacks an icon from a drawable resource, a title and an optional subtitle.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Shows the genre as an assist chip whose click handler is empty, so a tap changes nothing.
 */
@Composable
fun GenreItem(genre: String) = AssistChip({}, { Text(genre) })

/** A tile that opens more about the title: its icon, a title and, where given, what it names. */
@Composable
fun DetailBox(icon: Int, title: String, subtitle: String? = null, onClick: () -> Unit) = Card(Modifier.width(140.dp).clickable(onClick = onClick)) {
    Column(Modifier.padding(12.dp)) {
        // The icon has no content description, so accessibility services skip it and read only the
        // texts.
        Icon(painterResource(icon), null)
        Text(title, style = MaterialTheme.typography.titleSmall)
        // Without a subtitle the card holds only the icon and title, so it is shorter.
        subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }
}
