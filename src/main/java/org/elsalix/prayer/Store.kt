/*
 * Wraps the private SharedPreferences file holding language, location, method and per-prayer alarm
 * settings, and reads the bundled city list once per process. place() combines these into a Place
 * from either the stored GPS fix or the chosen country and city. When the user has set a method
 * override, it wins over the country's method.
 */
package org.elsalix.prayer

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import org.json.JSONArray
import java.time.ZoneId

class Store(val context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("elsalix_settings", Context.MODE_PRIVATE)

    val language: Languages
        get() = Languages(context, prefs.getString("app_language", "ar") ?: "ar")

    /**
     * Null when no country id is stored or when the id matches no loaded country.
     */
    val country: Country?
        get() = countries(context).firstOrNull { it.id == prefs.getString("country", null) }

    val city: City?
        get() {
            val cities = country?.cities ?: return null
            val index = prefs.getInt("city", 0)
            // An out-of-range stored index falls back to the first city of the country.
            return if (index in cities.indices) cities[index] else cities.first()
        }

    val gps: Boolean
        get() = prefs.getBoolean("gps", false)

    val hanafi: Boolean
        get() = prefs.getBoolean("hanafi", false)

    val override: String?
        get() = prefs.getString("method", null)

    /**
     * Sunrise can never be enabled, whatever is stored for it.
     */
    fun enabled(p: Prayer): Boolean =
        p != Prayer.SUNRISE && prefs.getBoolean("prayer_${p.name}", false)

    /**
     * A missing value defaults to 10. Stored values are clamped, so 0 reads as 1 and 45 reads as
     * 30.
     */
    fun lead(p: Prayer): Int =
        prefs.getInt("lead_${p.name}", 10).coerceIn(1, 30)

    fun leadEnabled(p: Prayer): Boolean =
        p != Prayer.SUNRISE && prefs.getBoolean("lead_enabled_${p.name}", false)

    val sound: Boolean
        get() = prefs.getBoolean("lead_sound", true)

    val vibrate: Boolean
        get() = prefs.getBoolean("lead_vibrate", true)

    val allowInexact: Boolean
        get() = prefs.getBoolean("allow_inexact", false)

    fun chooseCountry(country: Country) {
        // Choosing a country resets the city index to 0 and turns GPS mode off in one edit.
        prefs.edit().putString("country", country.id).putInt("city", 0).putBoolean("gps", false).apply()
    }

    fun chooseCity(index: Int) {
        prefs.edit().putInt("city", index).apply()
    }

    fun setGps(active: Boolean) {
        prefs.edit().putBoolean("gps", active).apply()
    }

    fun setLocation(location: Location) {
        // The stored country is cleared with each new fix, so a country from an older position is
        // not shown until setGpsCountry runs again.
        prefs.edit()
            .putBoolean("gps_fix", true)
            .putString("lat", location.latitude.toString())
            .putString("lon", location.longitude.toString())
            .putLong("gps_at", location.time)
            .remove("gps_country")
            .apply()
    }

    fun setGpsCountry(code: String?) {
        prefs.edit().putString("gps_country", code).apply()
    }

    fun place(): Place? {
        if (gps) {
            // GPS mode with no saved fix, or with unparsable coordinates, yields no place.
            if (!prefs.getBoolean("gps_fix", false)) return null
            val latitude = prefs.getString("lat", null)?.toDoubleOrNull() ?: return null
            val longitude = prefs.getString("lon", null)?.toDoubleOrNull() ?: return null
            val currentCountry = countries(context).firstOrNull { it.id == prefs.getString("gps_country", null) }
            val title = currentCountry?.let { language.t("current_in", language.country(it)) }
                ?: language.t("current")
            // GPS places use the device's current time zone rather than a zone from the city list.
            val city = City(language.t("current"), latitude, longitude, ZoneId.systemDefault())
            val method = override ?: currentCountry?.method
            return Place(title, city, Methods.normalize(method))
        }
        val country = country ?: return null
        val city = city ?: return null
        // The separator between city and country depends on whether the language is right-to-left.
        val title = language.city(city) + (if (language.rtl) "، " else ", ") + language.country(country)
        return Place(title, city, Methods.normalize(override ?: country.method))
    }

    companion object {
        @Volatile private var knownCountries: List<Country>? = null

        /**
         * Double-checked locking. The volatile field lets later callers skip the lock, and the
         * second check inside synchronized stops two threads from both parsing the file.
         */
        fun countries(context: Context): List<Country> = knownCountries ?: synchronized(this) {
            knownCountries ?: loadCountries(context).also { knownCountries = it }
        }

        private fun loadCountries(context: Context): List<Country> {
            // The asset is a JSON array of countries. Each country is an array with three strings
            // followed by a city array. Each city is a string, two doubles and a time-zone id.
            // Malformed data throws JSONException, and an unknown zone throws from ZoneId.of.
            val root = JSONArray(context.assets.open("cities.json").bufferedReader().use { it.readText() })
            return List(root.length()) { index ->
                val country = root.getJSONArray(index)
                val cities = country.getJSONArray(3)
                Country(
                    country.getString(0),
                    country.getString(1),
                    country.getString(2),
                    List(cities.length()) { cityIndex ->
                        val city = cities.getJSONArray(cityIndex)
                        City(city.getString(0), city.getDouble(1), city.getDouble(2), ZoneId.of(city.getString(3)))
                    }
                )
            }
        }
    }
}
