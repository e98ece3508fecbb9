/*
 * Maps each stored calculation-method key to an Arabic display title and its adhan2 calculation
 * method, and resolves unknown or missing keys to a single default. times computes a place's six
 * times for one day with that method and the chosen madhab; the prayers screen and Alarms share it.
 */
package org.elsalix.prayer

import com.batoulapps.adhan2.CalculationMethod
import com.batoulapps.adhan2.Coordinates
import com.batoulapps.adhan2.Madhab
import com.batoulapps.adhan2.PrayerTimes
import com.batoulapps.adhan2.data.DateComponents
import java.time.Instant
import java.time.LocalDate

object Methods {
    /**
     * linkedMapOf keeps insertion order, so iterating the options always yields this order.
     */
    val options: LinkedHashMap<String, Pair<String, CalculationMethod>> = linkedMapOf(
        "muslimWorldLeague" to ("رابطة العالم الإسلامي" to CalculationMethod.MUSLIM_WORLD_LEAGUE),
        "egyptian" to ("الهيئة المصرية العامة للمساحة" to CalculationMethod.EGYPTIAN),
        "ummAlQura" to ("أم القرى (السعودية)" to CalculationMethod.UMM_AL_QURA),
        "dubai" to ("دبي (الإمارات)" to CalculationMethod.DUBAI),
        "qatar" to ("قطر" to CalculationMethod.QATAR),
        "kuwait" to ("الكويت" to CalculationMethod.KUWAIT),
        "karachi" to ("جامعة العلوم الإسلامية بكراتشي" to CalculationMethod.KARACHI),
        "northAmerica" to ("أمريكا الشمالية (ISNA)" to CalculationMethod.NORTH_AMERICA),
        "moonsightingCommittee" to ("لجنة رؤية الهلال" to CalculationMethod.MOON_SIGHTING_COMMITTEE),
        "singapore" to ("سنغافورة" to CalculationMethod.SINGAPORE),
        "turkey" to ("تركيا (تقريبي)" to CalculationMethod.TURKEY),
    )

    /**
     * Returns the key unchanged only when it is a key of options. Null, an empty string or an
     * unknown key such as "mwl" all fall back to "muslimWorldLeague".
     */
    fun normalize(key: String?): String =
        key?.takeIf(options::containsKey) ?: "muslimWorldLeague"

    /**
     * getValue cannot throw here because normalize only returns keys present in options.
     */
    fun title(key: String?): String =
        options.getValue(normalize(key)).first

    /**
     * Epoch milliseconds of each prayer on that local date at the place; where the sun gives no
     * time (far north or south), every time is null.
     */
    fun times(place: Place, date: LocalDate, hanafi: Boolean): Map<Prayer, Long?> {
        val method = options.getValue(normalize(place.method)).second.parameters
        val times = runCatching {
            PrayerTimes(
                Coordinates(place.city.latitude, place.city.longitude),
                DateComponents(date.year, date.monthValue, date.dayOfMonth),
                if (hanafi) method.copy(madhab = Madhab.HANAFI) else method,
            )
        }.getOrNull() ?: return emptyMap()
        return mapOf(
            Prayer.FAJR to times.fajr, Prayer.SUNRISE to times.sunrise, Prayer.DHUHR to times.dhuhr,
            Prayer.ASR to times.asr, Prayer.MAGHRIB to times.maghrib, Prayer.ISHA to times.isha,
        ).mapValues { it.value.toEpochMilliseconds() }
    }

    /**
     * The times of yesterday (for an Isha that falls after midnight), today and tomorrow at the
     * place, each day computed only when it is reached.
     */
    fun around(place: Place, now: Long, hanafi: Boolean): Sequence<Map<Prayer, Long?>> {
        val today = Instant.ofEpochMilli(now).atZone(place.city.zone).toLocalDate()
        return sequenceOf(today.minusDays(1), today, today.plusDays(1)).map { times(place, it, hanafi) }
    }

    /** The first required prayer after now: yesterday's Isha past midnight, today's, or after Isha tomorrow's Fajr. */
    fun upcoming(place: Place, now: Long, hanafi: Boolean): Event? =
        around(place, now, hanafi).firstNotNullOfOrNull { times ->
            requiredPrayers.firstNotNullOfOrNull { p -> times[p]?.takeIf { it > now }?.let { Event(p, it) } }
        }
}
