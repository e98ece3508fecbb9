/*
 * Shows the method and madhab rows. Each click handler is remembered per dialog state, so
 * recomposition keeps the same instance unless the dialog state object changes.
 */
package org.elsalix.prayer

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun MethodMadhabEntries(
    languages: Languages,
    store: Store,
    dialog: MutableState<String?>,
) {
    Entry(
        label = languages.t("method"),
        body = store.override?.let(languages::method) ?: languages.t("auto"),
        action = remember(dialog) { SettingsMethodAction(dialog) },
    )
    HorizontalDivider()
    Entry(
        label = languages.t("madhab"),
        body = languages.t(if (store.hanafi) "hanafi" else "shafi"),
        action = remember(dialog) { SettingsMadhabAction(dialog) },
    )
}
