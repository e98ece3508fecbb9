/*
 * Click handler storing the bound prayer's name as the choice, sharing its space with
 * "history_entry".
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

internal class PrayerChoiceClick(private val prayer: Prayer, private val choiceState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        choiceState.value = prayer.name
    }
}
