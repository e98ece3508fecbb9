/*
 * Writes the prayer's name into the shared selected state, so Compose code reading that state
 * recomposes.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState

class PrayerSelectAction(private val prayer: Prayer, private val selected: MutableState<String>) : () -> Unit {
  override fun invoke() {
    selected.value = prayer.name
  }
}
