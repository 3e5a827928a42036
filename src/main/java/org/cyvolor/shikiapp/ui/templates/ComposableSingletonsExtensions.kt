/*
 * Holds composable lambdas for lazy-list item slots. Two show LoadingScreen and one centres an
 * empty-state text. Each is created once and can be passed directly as item content.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import org.cyvolor.shikiapp.R

internal val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
    LoadingScreen()
}

/**
 * Same body as loadingItem, but a separate lambda instance.
 */
internal val appendLoadingItem: @Composable (LazyItemScope.() -> Unit) = {
    LoadingScreen()
}

/**
 * fillMaxSize lets the centred text span the item's available space.
 */
internal val emptyItem: @Composable (LazyItemScope.() -> Unit) = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.text_empty))
    }
}
