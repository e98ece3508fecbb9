/*
 * The dialogs for one prayer: its alarm options (alarm, lead reminder, lead minutes, iqama), opened
 * from the prayer alarm list or a prayer row, and the iqama editor that those options open.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * The dialog for one prayer's alarm settings. It can raise two nested dialogs, the lead-minute
 * chooser and the iqama editor, through its two remembered flags. Closing either nested dialog
 * only clears its own flag, so this dialog stays open behind it.
 */
@Composable
fun AlarmOptionsDialog(vm: ElsalixViewModel, l: Languages, p: Prayer, close: () -> Unit) {
    val pick = remember { mutableStateOf(false) }
    val iq = remember { mutableStateOf(false) }
    val store = vm.store
    // This is collected, so the iqama row updates as soon as the editor saves or clears.
    val iqama = vm.entries.collectAsState().value.iqama[p]
    AlertDialog(
        onDismissRequest = close,
        title = { Text(l.prayer(p)) },
        text = {
            Column {
                BooleanEntry(l.t("time_alarm"), store.enabled(p), AlarmOptionsAlarmToggle(vm, p))
                BooleanEntry(l.t("pre_reminder"), store.leadEnabled(p), AlarmOptionsLeadToggle(vm, p))
                Entry(l.t("pick_before_alarm"), l.t("lead_minutes", number(l, store.lead(p))), AlarmOptionsPickOpen(pick))
                // A stored clock takes precedence over an offset. An offset of 10 is shown as "+"
                // followed by 10 from number. With neither, the row shows not_set.
                Entry(
                    l.t("iqama"),
                    iqama?.clock?.let { time(l, it) } ?: iqama?.offset?.let { "+" + number(l, it) } ?: l.t("not_set"),
                    AlarmOptionsIqamaOpen(iq),
                )
            }
        },
        confirmButton = { TextButton(onClick = close) { AlarmOptionsDoneLabel(l)(this) } },
    )
    if (pick.value) {
        // The choices are 5, 10, 15, 20, 25 and 30, kept as string ids. The callback parses the
        // picked id back, so "15" calls setLead(p, 15).
        ChoiceDialog(l, l.t("pick_before_alarm"), (5..30 step 5).map { it.toString() to l.t("lead_minutes", number(l, it)) },
            { vm.setLead(p, it.toInt()) }, { pick.value = false })
    }
    if (iq.value) IqamaEditor(vm, l, p) { iq.value = false }
}

@Composable
fun IqamaEditor(vm: ElsalixViewModel, l: Languages, p: Prayer, close: () -> Unit) {
    // This reads the value once instead of collecting it. Together with the keyless remembers
    // below, the fields start from the iqama stored when the editor first appears.
    val current = vm.entries.value.iqama[p]
    // Clock mode starts selected only when a clock is stored. Offset mode is the start when an
    // offset is stored or when nothing is.
    val useClock = remember { mutableStateOf(current?.clock != null) }
    // The field starts from the clock's text (for example "18:45"), else the offset (for example
    // "10"), else empty.
    val raw = remember { mutableStateOf(current?.clock?.toString() ?: current?.offset?.toString() ?: "") }
    // While this is true, an error line is shown under the field.
    val invalid = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(l.t("iqama") + " · " + l.prayer(p)) },
        text = {
            Column {
                Row {
                    FilterChip(selected = !useClock.value, onClick = IqamaEditManualReset(useClock, raw), label = { Text(l.t("iqama_manual")) })
                    FilterChip(selected = useClock.value, onClick = IqamaEditClockReset(useClock, raw), label = { Text(l.t("iqama_clock")) })
                }
                Fine(l.t("iqama_help"))
                IqamaEditRawField(raw, invalid, useClock)()
                if (invalid.value) Text(l.t("iqama_invalid"), color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(onClick = IqamaEditSaveAction(vm, close, useClock, raw, invalid, p)) { IqamaEditSaveLabel(l)(this) }
        },
        dismissButton = {
            Row {
                // Clearing removes the prayer's iqama and closes at once, without the check that
                // saving goes through.
                TextButton(onClick = { vm.write(IqamaEditRemoveIqama(p)); close() }) { IqamaEditClearLabel(l)(this) }
                TextButton(onClick = close) { IqamaEditCancelLabel(l)(this) }
            }
        },
    )
}
