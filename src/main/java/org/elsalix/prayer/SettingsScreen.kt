/*
 * The settings screen: place, method and madhab, language, appearance and calendar, the prayer
 * alarms and their switches, the exact-alarm and notification permission rows, the scheduling
 * state, and the test and stop buttons. Each entry opens one choice dialog through the dialog
 * state, and every choice goes through vm.change.
 */
package org.elsalix.prayer

import android.app.AlarmManager
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Settings are grouped into panels. Every entry that needs a choice only stores a key in the
 * dialog state, and the matching dialog is drawn after the screen.
 */
@Composable
fun SettingsScreen(
    vm: ElsalixViewModel,
    l: Languages,
    onLocate: () -> Unit,
    onExactSettings: () -> Unit,
    onNotifySettings: () -> Unit,
    onStopRinging: () -> Unit,
) {
    val context = LocalContext.current
    val store = vm.store
    // Both states are null while nothing is open. The first holds the key of an open choice
    // dialog, the second the name of the prayer whose alarm options are open.
    val dialog = remember { SettingsDialogState() }
    val alarm = remember { SettingsAlarmState() }
    val gpsStatus = vm.gpsStatus.collectAsState()
    val scheduling = vm.scheduling.collectAsState().value
    // Below API 31 there is no exact-alarm permission to check, so this counts as allowed. This is
    // the same test Alarms.set makes before choosing an exact alarm.
    val exactOk = Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()
    // This one modifier is shared by the permission rows, so allowed and not-allowed rows line up.
    val row = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
    Screen {
        Heading(l.t("settings"), l.rtl)
        Fine(l.t("place"))
        Panel { SettingsPlaceContent(l, store, dialog, onLocate, gpsStatus)(this) }
        Panel { MethodMadhabEntries(l, store, dialog) }
        Panel { SettingsPanelContent(l, dialog, store)(this) }
        Fine(l.t("prayer_alarms"))
        Panel { PrayerAlarmEntries(l, store, alarm) }
        Panel {
            AlarmToggles(l, store, exactOk, vm)
            HorizontalDivider()
            // When exact alarms are not allowed, the row becomes tappable text that opens the
            // exact-alarm settings.
            if (exactOk) Row(row) { ExactAllowedText(l) }
            else Text(l.t("require_exact"), Modifier.clickable(onClick = onExactSettings).then(row), color = MaterialTheme.colorScheme.primary)
            HorizontalDivider()
            // canRing asks NotificationManager whether notifications are enabled. When they are
            // not, the row opens the notification settings.
            if (Alarms.canRing(context)) Row(row) { NotifyAllowedText(l) }
            else Text(l.t("require_notify"), Modifier.clickable(onClick = onNotifySettings).then(row), color = MaterialTheme.colorScheme.primary)
        }
        // Nothing shows until a scheduling state exists. If any alarm failed, some_failed is shown
        // whatever the count. Otherwise the count is shown, for example 8 alarms set.
        scheduling?.let { Fine(if (it.failed) l.t("some_failed") else l.t("alarms_set", number(l, it.set))) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = TestAlarmClick(exactOk, onExactSettings, context, onNotifySettings, vm)) { SettingsTestLabel(l)(this) }
            OutlinedButton(onClick = onStopRinging) { SettingsStopLabel(l)(this) }
        }
    }
    // Every choice dialog gets this close, which clears the key so none is drawn.
    val close = { dialog.value = null }
    // A null key or a key not listed draws nothing. Choosing gps also calls onLocate once the
    // change is made. City ids are indexes into the stored country's cities, and the list is empty
    // with no country. The method list puts "auto" before the keys of Methods.options.
    when (dialog.value) {
        "loc_mode" -> ChoiceDialog(l, l.t("choose_place"), listOf("manual" to l.t("manual"), "gps" to l.t("use_location")),
            { vm.change(SetGpsChange(it)); if (it == "gps") onLocate() }, close)
        "country" -> ChoiceDialog(l, l.t("choose_country"), vm.countries.map { it.id to l.country(it) },
            { vm.change(ChooseCountryChange(vm, it)) }, close)
        "city" -> ChoiceDialog(l, l.t("choose_city"), store.country?.cities.orEmpty().mapIndexed { i, c -> i.toString() to l.city(c) },
            { vm.change(ChooseCityChange(it)) }, close)
        "method" -> ChoiceDialog(l, l.t("method"), listOf("auto" to l.t("auto")) + Methods.options.keys.map { it to l.method(it) },
            { vm.change(MethodChange(it)) }, close)
        "madhab" -> ChoiceDialog(l, l.t("madhab"), listOf("shafi" to l.t("shafi"), "hanafi" to l.t("hanafi")),
            { vm.change(MadhabChange(it)) }, close)
        "language" -> ChoiceDialog(l, l.t("language"), Languages.names.toList(), { vm.change(LanguageChange(it)) }, close)
        "appearance" -> ChoiceDialog(l, l.t("appearance"),
            listOf("system" to l.t("system_theme"), "light" to l.t("light_theme"), "dark" to l.t("dark_theme")),
            { vm.change(ThemeChange(it)) }, close)
        "calendar" -> ChoiceDialog(l, l.t("calendar"), listOf("gregorian" to l.t("gregorian"), "hijri" to l.t("hijri")),
            { vm.change(SetHijriChange(it)) }, close)
    }
    // The stored value is passed to Prayer.valueOf, so it has to be a Prayer entry name. Closing
    // the dialog clears it.
    alarm.value?.let { AlarmOptionsDialog(vm, l, Prayer.valueOf(it)) { alarm.value = null } }
}
