/*
 * Renders the localized "stop_current" text as composable row content, leaving the row scope
 * untouched.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SettingsStopLabel(private val l: Languages) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(l.t("stop_current"))
    }
}
