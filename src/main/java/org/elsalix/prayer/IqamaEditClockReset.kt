/*
 * Switches the editor to clock mode and clears the raw text, so input typed for manual mode is not
 * carried over.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class IqamaEditClockReset(
    private val useClock: MutableState<Boolean>,
    private val raw: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        useClock.value = true
        raw.value = ""
    }
}
