/*
 * Does the same as OpenSettingsFirst: invoking it sets the shared screen state to settings.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class OpenSettingsSecond(private val screen: MutableState<String>) : () -> Unit {
    // Switches the scaffold to the settings screen
    override fun invoke() {
        screen.value = "settings"
    }
}
