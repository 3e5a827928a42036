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
internal object ComposableSingletonsProfileScreenKt {
    /**
     * Renders nothing, for a slot that must be filled but should stay empty.
     */
    val `lambda$-824874290`: @Composable () -> Unit = {}

    /**
     * A null content description makes screen readers skip this icon, so the surrounding control
     * has to carry the label.
     */
    val `lambda$1181258208`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so it keeps pointing in the reading
     * direction after the label.
     */
    val `lambda$971505462`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_login))
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null)
    }

    val `lambda$-25970447`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_to_settings))
        Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null)
    }

    val `lambda$-342793695`: @Composable () -> Unit = {}

    val `lambda$-889779021`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    // Loading indicator centered inside the scaffold content area.
    val `lambda$-271759760`: @Composable (PaddingValues) -> Unit = { values ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(values),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }

    val `lambda$428254329`: @Composable () -> Unit = {}

    val `lambda$-995517173`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Settings, null)
    }

    /**
     * Label only, with no trailing arrow, unlike the login and settings rows.
     */
    val `lambda$-1530052112`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.text_repeat_the_loading))
    }
}
