/*
 * Holds fixed composable lambdas for the club screens: icons, labels, dividers and loading
 * placeholders that take no arguments and read no outside state. Each is a top-level val, so every
 * use shares one lambda instance. The receiver types match each lambda to the slot it fits: plain
 * slots, lazy list items, grid items or staggered grid items.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.cyvolor.shikiapp.R
import org.cyvolor.shikiapp.ui.templates.LoadingScreen

/**
 * Draws nothing, so it can fill a composable slot that must be given but should stay blank.
 */
internal val ClubEmptyA: @Composable () -> Unit = {}

/**
 * The icon comes from the app's drawables, and the null content description gives accessibility
 * services no text for it.
 */
internal val CommentsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.vector_comments),
        contentDescription = null
    )
}

internal val MoreVertIcon: @Composable () -> Unit = { Icon(Icons.Outlined.MoreVert, null) }

internal val ClubEmptyB: @Composable () -> Unit = {}

/**
 * With the LazyItemScope receiver, this can be passed straight in as a lazy list item's content,
 * though the body never uses the scope.
 */
internal val LazyItemDivider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }

internal val LazyItemDividerB: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }

internal val ArrowRightIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null) }

internal val MembersText: @Composable () -> Unit = { Text(stringResource(R.string.text_members)) }

/**
 * Shows the loading indicator inside one grid cell, with 8 dp of padding on every side.
 */
internal val GridLoading: @Composable LazyGridItemScope.() -> Unit = {
    LoadingScreen(modifier = Modifier.padding(8.dp))
}

internal val BackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }

/**
 * Same content as GridLoading, but held as a separate value.
 */
internal val GridLoadingB: @Composable (LazyGridItemScope.() -> Unit) = {
    LoadingScreen(modifier = Modifier.padding(8.dp))
}

internal val PicturesText: @Composable () -> Unit = { Text(stringResource(R.string.text_pictures)) }

/**
 * The staggered grid version of GridLoading, with the same 8 dp padding.
 */
internal val StaggeredLoading: @Composable LazyStaggeredGridItemScope.() -> Unit = {
    LoadingScreen(modifier = Modifier.padding(8.dp))
}

internal val ClubsTextA: @Composable () -> Unit = { Text(stringResource(R.string.text_clubs)) }

/**
 * Draws the same label as ClubsTextA, but is a separate value.
 */
internal val ClubsTextB: @Composable () -> Unit = { Text(stringResource(R.string.text_clubs)) }

internal val ClubsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.vector_clubs),
        contentDescription = null
    )
}

internal val LeaveClubText: @Composable () -> Unit = { Text(stringResource(R.string.text_leave_club)) }

internal val CloseIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Close, null) }

/**
 * The counterpart of LeaveClubText above.
 */
internal val JoinClubText: @Composable () -> Unit = { Text(stringResource(R.string.text_join_club)) }

internal val DoneIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Done, null) }
