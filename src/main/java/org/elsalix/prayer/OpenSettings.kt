/*
 * Invoking this callable sets the screen state it was given to the settings key.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class OpenSettings(private val screen: MutableState<String>) : () -> Unit {
    // Switches the scaffold to the settings screen
    override fun invoke() {
        screen.value = "settings"
    }
}
