/*
 * Pairs one prayer with a Long value held in at.
 */
package org.elsalix.prayer

data class Event(val prayer: Prayer, val at: Long)
