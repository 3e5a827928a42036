/*
 * Holds one RowScope lambda showing the try-again string, matching the receiver type of a button's
 * content slot.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.cyvolor.shikiapp.R

internal val tryAgainButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.text_try_again))
}
