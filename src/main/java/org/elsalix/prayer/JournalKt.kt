@file:JvmName("JournalKt")

package org.elsalix.prayer

/** Every prayer except sunrise, in entry order. */
val requiredPrayers: List<Prayer> = Prayer.entries.filter { it != Prayer.SUNRISE }
