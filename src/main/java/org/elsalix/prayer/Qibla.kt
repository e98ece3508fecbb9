/*
 * Computes a compass bearing in degrees from an observer's latitude and longitude. It returns null
 * for non-finite or out-of-range coordinates, and also when the direction is too small to define.
 */
package org.elsalix.prayer

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/** Initial great-circle bearing from the observer to the Kaaba. */
object Qibla {
    private const val KAABA_LAT = 21.422487
    private const val KAABA_LON = 39.826206

    fun bearing(lat: Double, lon: Double): Double? {
        if (!lat.isFinite() || !lon.isFinite() || lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        val fromLat = Math.toRadians(lat)
        val toLat = Math.toRadians(KAABA_LAT)
        val deltaLon = Math.toRadians(KAABA_LON - lon)
        val x = sin(deltaLon) * cos(toLat)
        val y = cos(fromLat) * sin(toLat) - sin(fromLat) * cos(toLat) * cos(deltaLon)
        // Near the Kaaba itself both components approach zero and atan2 gives no meaningful
        // direction, so tiny magnitudes return null.
        if (hypot(x, y) < 1.57e-05) return null
        // atan2 yields -180..180. Adding 360 and taking the remainder maps this to 0..360, e.g.
        // -45 becomes 315.
        return (Math.toDegrees(atan2(x, y)) + 360) % 360
    }
}
