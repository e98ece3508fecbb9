/*
 * Click action that sets the shared dialogState key to "method" to request that dialog.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

class SettingsMethodAction(private val dialogState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        dialogState.value = "method"
    }
}
