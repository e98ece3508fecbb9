/*
 * Opens a prayer's alarm dialog by storing that prayer's name in the shared state.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class AlarmPrayerClick(
    private val prayer: Prayer,
    private val alarm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        alarm.value = prayer.name
    }
}
