/*
 * Click handler that widens the history limit by thirty entries, with no cap.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class TrackerMoreClick(private val limitState: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        limitState.value = limitState.value + 30
    }
}
