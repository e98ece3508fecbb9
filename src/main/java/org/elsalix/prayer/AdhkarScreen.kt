/*
 * The morning and evening adhkar: the last three chapters of the Quran, each with a counter that a
 * tap raises by one and that is kept in the journal under the dhikr's key, and a reset.
 */
package org.elsalix.prayer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp

/**
 * Each entry's key names its own heading and is also its key in the journal counts map. Its
 * chapter number appears beside the heading.
 */
val adhkar = listOf(
    Dhikr("ikhlas", 112, "قل هو الله أحد ۝ الله الصمد ۝ لم يلد ولم يولد ۝ ولم يكن له كفوا أحد"),
    Dhikr("falaq", 113, "قل أعوذ برب الفلق ۝ من شر ما خلق ۝ ومن شر غاسق إذا وقب ۝ ومن شر النفاثات في العقد ۝ ومن شر حاسد إذا حسد"),
    Dhikr("nas", 114, "قل أعوذ برب الناس ۝ ملك الناس ۝ إله الناس ۝ من شر الوسواس الخناس ۝ الذي يوسوس في صدور الناس ۝ من الجنة والناس"),
)

@Composable
fun AdhkarScreen(vm: ElsalixViewModel, l: Languages) {
    // Reading the collected state here means any journal write that changes the counts recomposes
    // the panels.
    val counts = vm.entries.collectAsState().value.counts
    Screen {
        Heading(l.t("adhkar"), l.rtl)
        Fine(l.t("morning") + " · " + l.t("evening") + " — " + l.t("recitation"))
        adhkar.forEach { d ->
            Panel {
                Column(Modifier.fillMaxWidth().clickable {
                    // Infix `to` binds looser than `+`, so the pair is key to (old count + 1). An
                    // absent key gives 0 + 1 = 1, and a stored 3 becomes 4. Adding the pair
                    // replaces the old value under that key.
                    vm.write { it.copy(counts = it.counts + (d.key to (it.counts[d.key] ?: 0) + 1)) }
                }.padding(16.dp)) {
                    Text(l.t(d.key) + " · " + l.t("quran", number(l, d.chapter)), fontWeight = FontWeight.SemiBold)
                    Text(d.arabic, style = MaterialTheme.typography.bodyLarge.copy(textDirection = TextDirection.Rtl))
                    // A key with no entry shows 0, as after a reset.
                    Text(l.t("count", number(l, counts[d.key] ?: 0)), color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        Fine(l.t("abu_dawud"))
        // Clearing the whole map puts all three counters back to 0. It also drops any other keys
        // stored under counts.
        OutlinedButton(onClick = { vm.write { it.copy(counts = emptyMap()) } }) { Text(l.t("reset")) }
    }
}
