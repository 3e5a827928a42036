/*
 * Stand-in for telephoto's coil3 image, which the registry does not serve: coil's AsyncImage with
 * telephoto's own Modifier.zoomable (from zoomable-android), for the members the app calls.
 */
package me.saket.telephoto.zoomable.coil3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil3.compose.AsyncImage
import me.saket.telephoto.zoomable.rememberZoomableState
import me.saket.telephoto.zoomable.zoomable

@Composable
fun ZoomableAsyncImage(model: Any?, contentDescription: String?, modifier: Modifier = Modifier) =
    AsyncImage(model, contentDescription, modifier.zoomable(rememberZoomableState()))
