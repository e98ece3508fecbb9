/*
 * Tests a DayLog by whether its fast field holds any non-null value.
 */
package org.elsalix.prayer

internal object TrackerScreenFasting: (DayLog) -> Boolean {

    override fun invoke(day: DayLog): Boolean = day.fast != null
}
