/*
 * A no-argument callback that only sets the shared pick state to true, never back to false.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class AlarmOptionsPickOpen(
    private val pick: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pick.value = true
    }
}
