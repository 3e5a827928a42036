/*
 * Reusable composable lambdas for the user rates screen: anime, manga and add icons, a profile
 * button's row content, a loading overlay and an empty-list placeholder. Each is a val in an
 * object, so every caller shares one lambda instance instead of building a new one at each use.
 * The receiver types limit where each can be called: RowScope for a row slot such as a button's
 * content, AnimatedVisibilityScope for content shown inside AnimatedVisibility, and LazyItemScope
 * for an item of a lazy list.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

object UserRatesScreenSingletons {

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val animeIcon: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.vector_anime),
            contentDescription = null
        )
    }

    val mangaIcon: @Composable () -> Unit = @Composable {
        Icon(
            painterResource(R.drawable.vector_manga),
            contentDescription = null
        )
    }

    /**
     * With the RowScope receiver, the label and the trailing arrow are laid out side by side, text
     * first.
     */
    val toProfileButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.text_to_profile))
        Icon(
            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
            contentDescription = null
        )
    }

    val addIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Add,
            contentDescription = null
        )
    }

    /** ProgressBar */
    val progressOverlay: @Composable (AnimatedVisibilityScope.() -> Unit) = @Composable {
        // The box fills the space it is given and is tinted with the theme scrim at 30% opacity,
        // with the spinner centered on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(0.3f))
                .clickable(
                    enabled = false,
                    onClick = {}
                ),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.onPrimary
            )
        }
    }

    /**
     * fillParentMaxSize sizes this single item to the lazy list's own viewport, so the text is
     * centered in the visible list area rather than in a thin row.
     */
    val emptyListItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Box(
            modifier = Modifier.fillParentMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.text_empty))
        }
    }
}
