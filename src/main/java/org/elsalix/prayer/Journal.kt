/*
 * Holds per-prayer iqama settings, day logs by date and string-keyed counts.
 */
package org.elsalix.prayer

import java.time.LocalDate

data class Journal(
    val iqama: Map<Prayer, Iqama> = emptyMap(),
    val days: Map<LocalDate, DayLog> = emptyMap(),
    val counts: Map<String, Int> = emptyMap(),
)

/** Every prayer except sunrise, in entry order. */
val requiredPrayers: List<Prayer> = Prayer.entries.filter { it != Prayer.SUNRISE }
