/*
 * The prayer and fasting tracker: one day at a time (today first) with each required prayer's mark,
 * the day's fast and a note, the prayer and fasting streaks counted back from today, and the
 * history of logged days, newest first, thirty more at a time.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** How many days back from today, without a gap, pass the rule. */
fun streak(days: Map<LocalDate, DayLog>, today: LocalDate, rule: (DayLog) -> Boolean): Int =
    generateSequence(today) { it.minusDays(1) }.takeWhile { days[it]?.let(rule) == true }.count()

/**
 * One day's log is edited at a time. The history and the streak line sit alongside it, and a
 * single remembered choice value decides which dialog, if any, is drawn.
 */
@Composable
fun TrackerScreen(vm: ElsalixViewModel, l: Languages) {
    val journal = vm.entries.collectAsState()
    val storageError = vm.storageError.collectAsState().value
    // The value is read only to subscribe, so each tick of now recomposes this screen. today is
    // then re-read, and it moves on after midnight.
    vm.now.collectAsState().value
    val today = vm.today()
    // The selected day is kept as text in the form LocalDate.parse reads back. It starts at the
    // today of the first composition.
    val dayKey = remember { mutableStateOf(today.toString()) }
    // minOf caps the shown day at today. A key later than today shows today instead.
    val day = minOf(LocalDate.parse(dayKey.value), today)
    val choice = remember { TrackerScreenChoice() }
    val limit = remember { TrackerScreenLimit() }
    val hijri = vm.store.prefs.getBoolean("hijri", false)
    val days = journal.value.days
    val log = days[day] ?: DayLog()
    // The edit buffer is reset to the stored note when the day or the stored note changes. Unsaved
    // typing is lost on switching days.
    val note = remember(day, log.note) { mutableStateOf(log.note) }
    Screen {
        Heading(l.t("tracker"), l.rtl)
        if (storageError) Text(l.t("journal_error"), color = MaterialTheme.colorScheme.error)
        // Both streaks count back from today, not from the shown day. If today and yesterday pass
        // but the day before is missing, the result is 2. If today is not logged, the result is 0.
        Fine(l.t("prayer_streak", number(l, streak(days, today, TrackerScreenPledge))) + " · " +
            l.t("fast_streak", number(l, streak(days, today, TrackerScreenFasting))))
        Panel {
            TrackerDayPanel(l, day, hijri, today, dayKey)(this)
            requiredPrayers.forEach { p ->
                HorizontalDivider()
                // A mark's name in lower case is the string key. A prayer with no mark shows
                // not_logged.
                Entry(l.prayer(p), l.t(log.marks[p]?.name?.lowercase() ?: "not_logged"), PrayerChoiceClick(p, choice))
            }
            HorizontalDivider()
            Entry(l.t("fasting"), fast(l, log.fast)) { choice.value = "fast" }
            HorizontalDivider()
            Column(Modifier.padding(16.dp)) {
                OutlinedTextField(note.value, { note.value = it }, label = { Text(l.t("note")) })
                // The note is written for the shown day only when save is tapped.
                TextButton(onClick = { vm.log(day) { it.copy(note = note.value) } }) { Text(l.t("save")) }
            }
        }
        Heading(l.t("history"), l.rtl)
        if (days.isEmpty()) Fine(l.t("no_history"))
        else Panel {
            TrackerHistoryPanel(journal, limit, l, hijri, dayKey, choice)(this)
            // The more button appears only while there are more logged days than the current
            // limit.
            if (days.size > limit.value) TextButton(onClick = TrackerMoreClick(limit)) { TrackerMoreLabel(l)(this) }
        }
    }
    val close = { choice.value = null }
    // choice is null, "fast", "history_entry", or a prayer's name. Any other value goes to the
    // else branch.
    when (val open = choice.value) {
        null -> {}
        "fast" -> ChoiceDialog(l, l.t("fasting"), Fast.entries.map { it.name to fast(l, it) } + ("none" to fast(l, null)),
            { id -> vm.log(day) { it.copy(fast = Fast.entries.firstOrNull { f -> f.name == id }) } }, close)
        "history_entry" -> AlertDialog(
            onDismissRequest = close,
            title = { Text(date(l, day, hijri)) },
            text = {
                Column {
                    // The history dialog shows the shown day's log: each required prayer's mark,
                    // the fast, and the note only when it is not blank.
                    requiredPrayers.forEach { p -> Text(l.prayer(p) + ": " + l.t(log.marks[p]?.name?.lowercase() ?: "not_logged")) }
                    Text(l.t("fasting") + ": " + fast(l, log.fast))
                    if (log.note.isNotBlank()) Text(log.note)
                }
            },
            confirmButton = { TextButton(onClick = close) { AlarmOptionsDoneLabel(l)(this) } },
        )
        else -> {
            // An unexpected value here would make Prayer.valueOf throw, so the else branch expects
            // a Prayer name.
            val p = Prayer.valueOf(open)
            // "clear" removes the prayer's mark from the map. Any other id is read as a Mark and
            // replaces the old one.
            ChoiceDialog(l, l.prayer(p), Mark.entries.map { it.name to l.t(it.name.lowercase()) } + ("clear" to l.t("clear")),
                { id -> vm.log(day) { it.copy(marks = if (id == "clear") it.marks - p else it.marks + (p to Mark.valueOf(id))) } }, close)
        }
    }
}
