package org.cyvolor.shikiapp.models.states

import androidx.compose.material3.SheetState

/** A sheet's state held by a screen state, outside composition; the thresholds are in pixels. */
fun sheetState() = SheetState(skipPartiallyExpanded = true, positionalThreshold = { 100f }, velocityThreshold = { 500f })
