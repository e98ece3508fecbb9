/*
 * Supplies row content for the "more" control: a single localized label.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun TrackerMoreLabel(l: Languages): @Composable RowScope.() -> Unit = {
    Text(l.t("more"))
}
