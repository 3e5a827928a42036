/*
 * Holds reusable content lambdas: two RowScope text labels that fit button content slots, and one
 * trash icon. All take their text or image from app resources.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import org.cyvolor.shikiapp.R

internal val saveButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.text_save))
}

internal val cancelButtonText: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.text_cancel))
}

/**
 * With contentDescription null, this icon has no accessibility label of its own.
 */
internal val trashIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.vector_trash), contentDescription = null)
}
