/*
 * Renders one tappable entry per journal day with a divider after each, reading journal and limit
 * state so the list recomposes when either changes.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Most recent days first, limited to the current page size.
internal fun TrackerHistoryPanel(journalState: State<Journal>, limitState: MutableState<Int>, l: Languages, hijri: Boolean, dayKeyState: MutableState<String>, choiceState: MutableState<String?>): @Composable ColumnScope.() -> Unit = {
    val days = journalState.value.days.entries.sortedByDescending { it.key }.take(limitState.value)
    days.forEach { (key, value) ->
        val marked = value.marks.values.count { it != Mark.MISSED }
        // Shows marks other than MISSED against the required prayers; five marks with two MISSED show 3/5.
        Entry(date(l, key, hijri), number(l, marked) + "/" + number(l, requiredPrayers.size) + " · " + fast(l, value.fast), {
            // Tapping selects this day and switches the choice to the history entry view.
            dayKeyState.value = key.toString()
            choiceState.value = "history_entry"
        })
        HorizontalDivider()
    }
}
