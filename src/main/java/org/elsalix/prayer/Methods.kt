/*
 * Maps each stored calculation-method key to an Arabic display title and its adhan2 calculation
 * method, and resolves unknown or missing keys to a single default.
 */
package org.elsalix.prayer

import com.batoulapps.adhan2.CalculationMethod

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
}
