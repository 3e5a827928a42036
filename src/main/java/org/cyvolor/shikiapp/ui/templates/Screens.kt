/*
 * Full-screen placeholders for a loading state and for a failed load, with an optional retry
 * button.
 */
package org.cyvolor.shikiapp.ui.templates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R

@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    // fillMaxSize comes first, so a caller's modifier such as padding acts inside the full-size
    // box.
    Box(Modifier.fillMaxSize().then(modifier), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** The error text, with a button that tries again where [onRetry] is given. */
@Composable
fun ErrorScreen(onRetry: (() -> Unit)? = null) {
    // spacedBy with CenterVertically both puts 8 dp between the items and centres the group on the
    // screen.
    Column(Modifier.fillMaxSize(), Arrangement.spacedBy(8.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        Text(stringResource(R.string.text_error))
        // Without onRetry, only the error text is shown.
        onRetry?.let { Button(it, content = tryAgainButtonText) }
    }
}
