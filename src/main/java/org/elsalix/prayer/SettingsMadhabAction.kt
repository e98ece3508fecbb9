/*
 * Click action that sets the shared dialogState key to "madhab" to request that dialog.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

class SettingsMadhabAction(private val dialogState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        dialogState.value = "madhab"
    }
}
