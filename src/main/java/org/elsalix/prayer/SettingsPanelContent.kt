/*
 * Composes the general settings list of language, appearance and calendar entries. Each entry
 * shows the current choice and, when clicked, sets dialogState to a key naming the dialog to open.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SettingsPanelContent(
    private val l: Languages,
    private val dialogState: MutableState<String?>,
    private val store: Store
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Entry(l.t("language"), Languages.names.getValue(l.code)) { dialogState.value = "language" }
        HorizontalDivider()
        // A missing theme preference, or any value other than "dark" or "light", shows the system
        // theme label.
        Entry(l.t("appearance"), l.t(when (store.prefs.getString("theme", "system")) {
            "dark" -> "dark_theme"
            "light" -> "light_theme"
            else -> "system_theme"
        })) { dialogState.value = "appearance" }
        HorizontalDivider()
        // The hijri flag defaults to false, so the Gregorian label shows until it is set.
        Entry(l.t("calendar"), l.t(if (!store.prefs.getBoolean("hijri", false)) "gregorian" else "hijri")) { dialogState.value = "calendar" }
    }
}
