/*
 * Parsing rules for what the user types into the journal.
 */
package org.elsalix.prayer

import java.time.LocalTime

object JournalRules {
    private val pattern = Regex("""(\d{1,2}):(\d{2})""")

    /** "18:45" and "6:05" give times; blank text, "25:00", "18:60" or letters give null. */
    fun clock(text: String): LocalTime? {
        val (hour, minute) = pattern.matchEntire(text.trim())?.destructured ?: return null
        return if (hour.toInt() in 0..23 && minute.toInt() in 0..59) LocalTime.of(hour.toInt(), minute.toInt()) else null
    }
}
