/*
 * One day's marks, fast and note; a whitespace-only note still counts as empty.
 */
package org.elsalix.prayer

data class DayLog(
    val marks: Map<Prayer, Mark> = emptyMap(),
    val fast: Fast? = null,
    val note: String = "",
) {
    val empty: Boolean get() = marks.isEmpty() && fast == null && note.isBlank()
}
