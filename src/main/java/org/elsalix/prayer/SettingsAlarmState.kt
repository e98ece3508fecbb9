/*
 * Each call creates a new, independent Compose state that starts at null.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SettingsAlarmState : () -> MutableState<String?> {
  override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
