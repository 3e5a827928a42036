/*
 * Signals to the catalog drawer: Clear after a search, and Click from onDrawerClick.
 */
package org.cyvolor.shikiapp.events

sealed interface DrawerEvent {
    data object Clear : DrawerEvent
    data object Click : DrawerEvent
}
