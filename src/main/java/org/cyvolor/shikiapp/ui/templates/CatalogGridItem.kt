/*
 * Draws one title as a grid cell: a cropped poster, a name of up to two lines and a short info
 * line. The whole cell is one tap target.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/** A title in a grid: poster, name, and a line of whichever of kind, score and year are given. */
@Composable
fun CatalogGridItem(title: String, poster: String, kind: String?, score: String?, year: String?, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clipping before clickable keeps the ripple inside the rounded shape, and padding after it
    // keeps the padded rim tappable.
    Column(modifier.clip(MaterialTheme.shapes.small).clickable(onClick = onClick).padding(4.dp)) {
        // With a 112 dp cell and 4 dp of padding on each side, the poster is 104 dp wide and about
        // 149 dp tall.
        AsyncImage(poster, null, Modifier.fillMaxWidth().aspectRatio(0.7f).clip(MaterialTheme.shapes.small)
            .background(MaterialTheme.colorScheme.surfaceVariant), contentScale = ContentScale.Crop)
        Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        // Nulls drop out before joining: kind "TV", score "8.5" and no year give "TV · ★ 8.5".
        // With all three null, no info line is drawn.
        listOfNotNull(kind, score?.let { "★ $it" }, year).takeIf { it.isNotEmpty() }?.let {
            Text(it.joinToString(" · "), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        }
    }
}
