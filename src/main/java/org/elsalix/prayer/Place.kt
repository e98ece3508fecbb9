/*
 * Pairs a display title with a City and a calculation-method key.
 */
package org.elsalix.prayer

data class Place(
    val title: String,
    val city: City,
    val method: String
)
