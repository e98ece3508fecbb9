/*
 * Shows the lead sound and vibration switches, plus an inexact alarm switch when exactOk is false.
 * Each switch reports its new value through the view model.
 */
package org.elsalix.prayer

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

@Composable
fun AlarmToggles(
    languages: Languages,
    store: Store,
    exactOk: Boolean,
    vm: ElsalixViewModel,
) {
    BooleanEntry(
        label = languages.t("lead_sound"),
        checked = store.sound,
        onChange = LeadSoundToggle(vm),
    )
    HorizontalDivider()
    BooleanEntry(
        label = languages.t("lead_vibration"),
        checked = store.vibrate,
        onChange = LeadVibrateToggle(vm),
    )
    // Inexact alarms are only offered while exact alarms are not permitted.
    if (!exactOk) {
        // The divider sits inside the branch, so no stray divider is left when the inexact row is
        // hidden.
        HorizontalDivider()
        BooleanEntry(
            label = languages.t("inexact"),
            checked = store.allowInexact,
            onChange = AllowInexactToggle(vm),
        )
    }
}
