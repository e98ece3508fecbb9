/*
 * Lists one row per required prayer. Each row summarises that prayer's alarm setting and opens its
 * alarm dialog when clicked.
 */
package org.elsalix.prayer

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun PrayerAlarmEntries(
    languages: Languages,
    store: Store,
    alarm: MutableState<String?>,
) {
    requiredPrayers.forEach { prayer ->
        // Lead time if set, otherwise whether the alarm itself is on.
        val status = when {
            // The lead check comes first, so a prayer with both settings shows only its lead
            // minutes.
            store.leadEnabled(prayer) ->
                languages.t("lead_minutes", number(languages, store.lead(prayer)))
            store.enabled(prayer) -> languages.t("alarm_heading")
            else -> "···"
        }
        Entry(
            label = languages.prayer(prayer),
            body = status,
            action = remember(alarm, prayer) { AlarmPrayerClick(prayer, alarm) },
        )
        // No divider is drawn after Isha, so if Isha is last the list ends without a trailing
        // divider.
        if (prayer != Prayer.ISHA) HorizontalDivider()
    }
}
