/*
 * Returns a new nullable-string Compose state on every call, starting at null, so callers never
 * share one.
 */
package org.elsalix.prayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object SettingsDialogState : () -> MutableState<String?> {
  override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
