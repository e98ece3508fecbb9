/*
 * Builds an Iqama from the raw text, read either as a clock time or as a minute offset. On success it
 * stores the value in the journal for prayer p and closes. If the text does not parse, it sets
 * invalid and stays open.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class IqamaEditSaveAction(
    private val vm: ElsalixViewModel,
    private val close: () -> Unit,
    private val useClock: MutableState<Boolean>,
    private val raw: MutableState<String>,
    private val invalid: MutableState<Boolean>,
    private val p: Prayer,
) : () -> Unit {
    override fun invoke() {
        val iq =
            if (useClock.value) {
                JournalRules.clock(raw.value)?.let { Iqama(clock = it) }
            } else {
                // Manual mode trims the text and accepts only whole numbers from 0 to 180, so
                // " 45 " gives offset 45, while "181" or "4.5" gives null.
                raw.value
                    .trim()
                    .toIntOrNull()
                    ?.takeIf { it in 0..180 }
                    ?.let { Iqama(offset = it) }
            }
        if (iq == null) {
            invalid.value = true
        } else {
            // Adding the pair replaces any entry already held for p.
            vm.write { it.copy(iqama = it.iqama + (p to iq)) }
            close()
        }
    }
}
