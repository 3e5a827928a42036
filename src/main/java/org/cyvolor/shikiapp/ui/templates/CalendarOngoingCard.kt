/*
 * A 112 dp grid card for a title in the calendar, built on the catalogue grid item.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A blank score becomes null, so no lone star is shown.
 */
@Composable
fun CalendarOngoingCard(title: String, score: String, poster: String, onClick: () -> Unit) =
    CatalogGridItem(title, poster, null, score.ifBlank { null }, null, Modifier.width(112.dp), onClick)
