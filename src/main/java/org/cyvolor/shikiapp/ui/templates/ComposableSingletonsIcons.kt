/*
 * Holds one back-arrow icon lambda. The auto-mirrored vector flips in right-to-left layouts, and
 * the null contentDescription leaves it unlabelled.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}
