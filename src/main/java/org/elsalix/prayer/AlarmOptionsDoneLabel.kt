/*
 * Shows the text that l.t returns for the "done" key; the RowScope argument goes unused.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class AlarmOptionsDoneLabel(private val l: Languages) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(l.t("done"))
    }
}
