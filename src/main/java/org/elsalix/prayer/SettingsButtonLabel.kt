/*
 * Composable row content for a button label that draws a single Text holding the string l.t
 * returns for the "settings" key.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SettingsButtonLabel(private val l: Languages) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    Text(l.t("settings"))
  }
}
