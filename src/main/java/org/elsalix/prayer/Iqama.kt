/*
 * Accepts exactly one of an offset in 0..180 or a clock time; otherwise require throws
 * IllegalArgumentException.
 */
package org.elsalix.prayer

import java.time.LocalTime

/** A per-prayer iqama time: either a minute offset or a fixed clock time, exactly one of them. */
data class Iqama(val offset: Int? = null, val clock: LocalTime? = null) {
    init {
        require((offset != null) != (clock != null))
        require(offset == null || offset in 0..180)
    }
}
