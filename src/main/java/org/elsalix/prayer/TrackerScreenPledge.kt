/*
 * Judges a DayLog by its marks for requiredPrayers, and an empty requiredPrayers list lets every
 * day pass.
 */
package org.elsalix.prayer

internal object TrackerScreenPledge: (DayLog) -> Boolean {

    // True when every required prayer has a mark other than MISSED.
    override fun invoke(day: DayLog): Boolean =
        requiredPrayers.all { day.marks[it] != null && day.marks[it] != Mark.MISSED }
}
