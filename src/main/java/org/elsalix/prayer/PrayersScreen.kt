/*
 * Today's prayer times for the stored place: its title and date, a banner counting down to the
 * upcoming prayer, and the prayer rows with iqama times. Tapping a row opens that prayer's alarm
 * options. With no place it explains the first step and offers to open settings.
 */
package org.elsalix.prayer

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import java.time.Instant

@Composable
fun PrayersScreen(vm: ElsalixViewModel, l: Languages, rev: Int, settings: () -> Unit) {
    val now by vm.now.collectAsState()
    val journal = vm.entries.collectAsState()
    val selected = remember { selectedPrayerState() }
    val place = remember(rev) { vm.store.place() }
    Screen {
        Heading(l.t("prayer_times"), l.rtl)
        if (place == null) {
            Fine(l.t("first_help"))
            Button(onClick = settings) { ChoosePlaceButtonLabel(l)(this) }
        } else {
            val zone = place.city.zone
            val day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
            val hanafi = vm.store.hanafi
            val times = remember(place, day, hanafi) { Methods.times(place, day, hanafi) }
            val upcoming = Methods.upcoming(place, now, hanafi)
            Fine(place.title + " · " + date(l, day, vm.store.prefs.getBoolean("hijri", false)))
            upcoming?.let {
                val left = (it.at - now).coerceAtLeast(0) / 1000
                val countdown = String.format(l.locale, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
                Banner(l.t("next", l.prayer(it.prayer), countdown), time(l, it.at, zone), l)
            }
            Panel { PrayerRows(times, l, vm, upcoming, selected, journal, zone) }
        }
    }
    selected.value?.let { AlarmOptionsDialog(vm, l, Prayer.valueOf(it)) { selected.value = null } }
}
