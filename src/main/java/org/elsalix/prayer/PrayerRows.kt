/*
 * Renders a prayer-time table inside a column: a header row with adhan and iqama labels, then one
 * divided row for each Prayer entry showing its name, adhan time, iqama time and a reminder dot.
 * Adhan times come from the times map, iqama settings from the journal state and reminder flags
 * from the view model's store. The row whose time equals the upcoming event's time is highlighted.
 * Tapping any row except sunrise writes that prayer's name into the shared selected state.
 */
package org.elsalix.prayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.ZoneId

@Composable
fun ColumnScope.PrayerRows(
  times: Map<Prayer, Long?>,
  languages: Languages,
  vm: ElsalixViewModel,
  upcoming: Event?,
  selected: MutableState<String?>,
  journal: State<Journal>,
  zone: ZoneId,
) {

  Row(
    Modifier.fillMaxWidth().padding(12.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The weighted spacer and the fixed widths of 56, 58 and 28 dp match the name, adhan, iqama
    // and dot columns of each prayer row, so the headers line up above them.
    Spacer(Modifier.weight(1f))
    Text(languages.t("adhan"), Modifier.width(56.dp), fontSize = 12.sp, textAlign = TextAlign.Center)
    Text(languages.t("iqama"), Modifier.width(58.dp), fontSize = 12.sp, textAlign = TextAlign.Center)
    Spacer(Modifier.width(28.dp))
  }

  Prayer.entries.forEach { prayer ->
    val time = times[prayer]
    // An offset is in minutes and is turned into milliseconds, so an offset of 15 on adhan time t
    // gives t + 900,000. With no adhan time, an offset yields no iqama.
    val entry = journal.value.iqama[prayer]
    // A fixed iqama clock wins over an offset from the adhan time
    val iqama = entry?.clock?.let { time(languages, it) } ?: entry?.offset?.let { time?.let { a -> time(languages, a + it * 60_000, zone) } }
    // Either the prayer's own reminder or its lead reminder counts as active.
    val active = vm.store.enabled(prayer) || vm.store.leadEnabled(prayer)

    HorizontalDivider()
    // Highlighting needs an exact timestamp match with the upcoming event, and a null time never
    // matches. Selection is stored as the enum name string.
    Row(
      Modifier.fillMaxWidth()
        .then(if (upcoming?.at == time && time != null) Modifier.background(MaterialTheme.colorScheme.primaryContainer) else Modifier)
        .then(if (prayer == Prayer.SUNRISE) Modifier else Modifier.clickable { selected.value = prayer.name })
        .heightIn(min = 49.dp)
        .padding(horizontal = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(languages.prayer(prayer), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
      // Tabular digits and forced left-to-right direction keep times aligned and in the right
      // order under right-to-left languages, while a placeholder stands in for a missing time.
      Text(time?.let { time(languages, it, zone) } ?: "\u00b7\u00b7\u00b7", Modifier.width(56.dp), textAlign = TextAlign.Center, style = TextStyle(fontSize = 14.sp, fontFeatureSettings = "tnum", textDirection = TextDirection.Ltr))
      Text(iqama ?: "\u00b7\u00b7\u00b7", Modifier.width(58.dp), textAlign = TextAlign.Center, style = TextStyle(fontSize = 14.sp, fontFeatureSettings = "tnum", textDirection = TextDirection.Ltr))
      // Filled dot when any reminder is enabled for this prayer
      Text(if (prayer == Prayer.SUNRISE) "" else if (active) "\u25cf" else "\u25cb", Modifier.width(28.dp), color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.End)
    }
  }
}
