/*
 * Must run in a coroutine because the drawer's open and close calls suspend until they finish.
 */
package org.cyvolor.shikiapp.screens

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import org.cyvolor.shikiapp.events.DrawerEvent
import org.cyvolor.shikiapp.models.states.CatalogState

/**
 * Handles drawer events: Clear drops the focus, Click toggles the drawer.
 */
class CatalogDrawerEventHandler(
    private val focus: FocusManager,
    private val state: State<CatalogState>
) {
    suspend operator fun invoke(event: DrawerEvent) {
        when(event) {
            DrawerEvent.Clear -> {
                focus.clearFocus()
            }
            DrawerEvent.Click -> {
                // Reads state.value at each event, so the drawer of the latest CatalogState is the
                // one that gets flipped.
                if(state.value.drawerState.isOpen) state.value.drawerState.close() else state.value.drawerState.open()
            }
        }
    }
}
