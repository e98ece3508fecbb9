/*
 * Renders the localized "test" text as composable row content, leaving the row scope untouched.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SettingsTestLabel(private val l: Languages) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(l.t("test"))
    }
}
