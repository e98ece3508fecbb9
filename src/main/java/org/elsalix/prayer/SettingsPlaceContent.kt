/*
 * Composes the place settings, branching on store.gps. In GPS mode it shows a refresh entry that
 * runs gps. Otherwise it shows country and city entries for a manual choice. Clicks set
 * dialogState to the key of the picker to open.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class SettingsPlaceContent(
    private val l: Languages,
    private val store: Store,
    private val dialogState: MutableState<String?>,
    private val gps: () -> Unit,
    private val gpsStatusState: State<String?>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Entry(l.t("choose_place"), l.t(if (store.gps) "current" else "manual")) { dialogState.value = "loc_mode" }
        if (!store.gps) {
            HorizontalDivider()
            // With no stored country, the subtitle shows a choose-country prompt.
            Entry(l.t("country"), store.country?.let { l.country(it) } ?: l.t("choose_country")) { dialogState.value = "country" }
            HorizontalDivider()
            // Without a country the city entry opens the country picker first
            Entry(l.t("city"), store.city?.let { l.city(it) } ?: l.t("choose_city")) { dialogState.value = if (store.country == null) "country" else "city" }
        } else {
            HorizontalDivider()
            // The subtitle uses a translated GPS status key first, then the stored place title,
            // then a "not set" label.
            Entry(l.t("refresh_gps"), gpsStatusState.value?.let { l.t(it) } ?: store.place()?.title ?: l.t("not_set"), gps)
        }
    }
}
