/*
 * A list row for any item that has a name and an image: the title is the headline, with a small
 * rounded, cropped picture at its start.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * The surfaceVariant background fills the 56 dp square until the image is drawn, and Crop fills
 * the square whatever the shape of the source image.
 */
@Composable
fun BasicContentItem(title: String, poster: String, modifier: Modifier = Modifier) = ListItem({ Text(title) }, modifier, leadingContent = {
    AsyncImage(poster, null, Modifier.size(56.dp).clip(MaterialTheme.shapes.small).background(MaterialTheme.colorScheme.surfaceVariant),
        contentScale = ContentScale.Crop)
})
