package org.elsalix.prayer

import java.time.ZoneId

/** A city with its coordinates and time zone. */
data class City(val name: String, val latitude: Double, val longitude: Double, val zone: ZoneId)
