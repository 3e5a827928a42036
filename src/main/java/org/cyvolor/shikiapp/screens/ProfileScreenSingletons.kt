/*
 * Holds the composable lambdas for a profile screen's login, loading and error states: empty
 * slots, settings icons, row-scoped button contents and a centered progress indicator. Because
 * each lambda is a val on an object, every caller gets the same instance.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.cyvolor.shikiapp.R

// Shared composable lambdas used by the profile screen.
internal object ProfileScreenSingletons {
    /**
     * Draws nothing, so a caller can fill a required slot with an empty one.
     */
    val loginEmpty: @Composable () -> Unit = {}

    /**
     * A null content description lets accessibility services pass over this icon.
     */
    val loginSettingsIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    /**
     * The RowScope receiver suits row-based slots such as Material button content, placing the
     * label before the trailing arrow.
     */
    val loginButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_login))
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null)
    }

    val toSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_to_settings))
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null)
    }

    val loadingEmpty: @Composable () -> Unit = {}

    val loadingSettingsIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    // Loading indicator centered inside the scaffold content area.
    val loadingContent: @Composable (PaddingValues) -> Unit = { values ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(values),
            contentAlignment = Alignment.Center
        ) {
            // Padding from the scaffold's values keeps the spinner centered in the area left free
            // by bars.
            CircularProgressIndicator()
        }
    }

    val errorEmpty: @Composable () -> Unit = {}

    val errorSettingsIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    /**
     * Unlike the other button contents, this one shows only the text label with no trailing arrow.
     */
    val repeatLoadingButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_repeat_the_loading))
    }
}
