/*
 * Switches the editor to manual mode and clears the raw text, so input typed for clock mode is not
 * carried over.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class IqamaEditManualReset(
    private val useClock: MutableState<Boolean>,
    private val raw: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        useClock.value = false
        raw.value = ""
    }
}
