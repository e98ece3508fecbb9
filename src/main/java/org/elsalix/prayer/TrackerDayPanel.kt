/*
 * Builds a composable column fragment that lets the user step the tracked day back or forward and
 * shows that day's formatted date below the buttons. Both buttons only write the neighbouring
 * day's date string into dayKeyState, so the caller must turn that key back into `day` and
 * recompose for the view to move.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

// Day navigation row; moving forward stops at today.
internal fun TrackerDayPanel(l: Languages, day: LocalDate, hijri: Boolean, today: LocalDate, dayKeyState: MutableState<String>): @Composable ColumnScope.() -> Unit = {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 7.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Going back has no lower bound; the key written is LocalDate.toString(), the ISO
        // year-month-day form.
        TextButton(onClick = { dayKeyState.value = day.minusDays(1).toString() }) { Text(l.t("previous_day"), style = MaterialTheme.typography.labelMedium) }
        // The strict less-than disables the button once day equals today, and also for any day
        // after it.
        TextButton(onClick = { dayKeyState.value = day.plusDays(1).toString() }, enabled = day < today) { Text(l.t("next_day"), style = MaterialTheme.typography.labelMedium) }
    }
    Text(date(l, day, hijri), modifier = Modifier.fillMaxWidth().padding(horizontal = 13.dp, vertical = 9.dp), fontWeight = FontWeight.SemiBold)
}
