/*
 * Stand-in for com.batoulapps.adhan2, which no registry here serves: only the names the app calls,
 * handing the astronomy on to com.batoulapps.adhan:adhan 1.2.1. TURKEY, which 1.2.1 lacks, is
 * built there from its angles and minute adjustments.
 */
package com.batoulapps.adhan2

import com.batoulapps.adhan2.data.DateComponents
import kotlinx.datetime.Instant
import com.batoulapps.adhan.CalculationMethod as Method
import com.batoulapps.adhan.CalculationParameters as Parameters
import com.batoulapps.adhan.Coordinates as Position
import com.batoulapps.adhan.Madhab as School
import com.batoulapps.adhan.PrayerAdjustments
import com.batoulapps.adhan.PrayerTimes as Times
import com.batoulapps.adhan.data.DateComponents as Day

enum class Madhab { SHAFI, HANAFI }

enum class CalculationMethod(private val method: Method?) {
    MUSLIM_WORLD_LEAGUE(Method.MUSLIM_WORLD_LEAGUE),
    EGYPTIAN(Method.EGYPTIAN),
    KARACHI(Method.KARACHI),
    UMM_AL_QURA(Method.UMM_AL_QURA),
    DUBAI(Method.DUBAI),
    MOON_SIGHTING_COMMITTEE(Method.MOON_SIGHTING_COMMITTEE),
    NORTH_AMERICA(Method.NORTH_AMERICA),
    KUWAIT(Method.KUWAIT),
    QATAR(Method.QATAR),
    SINGAPORE(Method.SINGAPORE),
    TURKEY(null);

    val parameters: CalculationParameters get() = CalculationParameters(this)

    internal fun build(): Parameters = method?.parameters
        ?: Parameters(18.0, 17.0).withMethodAdjustments(PrayerAdjustments(0, -7, 5, 4, 7, 0))
}

data class CalculationParameters(val method: CalculationMethod, val madhab: Madhab = Madhab.SHAFI)

data class Coordinates(val latitude: Double, val longitude: Double)

class PrayerTimes(coordinates: Coordinates, date: DateComponents, parameters: CalculationParameters) {
    private val times = Times(
        Position(coordinates.latitude, coordinates.longitude),
        Day(date.year, date.month, date.day),
        parameters.method.build().also { if (parameters.madhab == Madhab.HANAFI) it.madhab = School.HANAFI },
    )
    val fajr = minute(times.fajr)
    val sunrise = minute(times.sunrise)
    val dhuhr = minute(times.dhuhr)
    val asr = minute(times.asr)
    val maghrib = minute(times.maghrib)
    val isha = minute(times.isha)

    // 1.2.1 rounds to the minute but keeps the milliseconds of the clock at the time of the call.
    private fun minute(date: java.util.Date): Instant = Instant.fromEpochMilliseconds(date.time - date.time % 1000)
}
