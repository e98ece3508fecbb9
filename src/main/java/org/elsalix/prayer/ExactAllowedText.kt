/*
 * Row content that shows the translated "exact_allowed" string as plain text.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ExactAllowedText(languages: Languages) {
    Text(languages.t("exact_allowed"))
}
