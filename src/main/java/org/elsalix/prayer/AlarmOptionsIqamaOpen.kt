/*
 * A no-argument callback that only sets the shared iq state to true.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class AlarmOptionsIqamaOpen(
    private val iq: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        iq.value = true
    }
}
