package org.elsalix.prayer

/** A dhikr term: its [key], its chapter number and the Arabic text. */
data class Dhikr(val key: String, val chapter: Int, val arabic: String)
