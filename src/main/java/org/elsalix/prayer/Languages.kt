/*
 * Translates app text into one language from a fixed list, reading string resources through a
 * Resources object built for that language's locale. Per-code Resources, key-to-id lookups and the
 * parsed city-name table sit in the companion object and are shared by all instances.
 */
package org.elsalix.prayer

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class Languages(private val context: Context, requestedCode: String) {
  /**
   * Unsupported codes fall back to Arabic, so "de" becomes "ar".
   */
  val code = if (requestedCode in names) requestedCode else "ar"

  // Arabic uses Arabic-Indic digits through the -u-nu-arab extension.
  val locale = Locale.forLanguageTag(if (code == "ar") "ar-EG-u-nu-arab" else code)
  val rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL

  private fun getResources(): Resources {
    // A Resources built from a copy of the current configuration with only the locale swapped in
    // is cached per code.
    cache[code]?.let { return it }

    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(locale)
    val resources = context.applicationContext.createConfigurationContext(configuration).resources
    // When two threads race, putIfAbsent keeps the first stored Resources and both callers return
    // that one.
    return cache.putIfAbsent(code, resources) ?: resources
  }

  fun t(key: String, vararg values: String): String {
    // Ids are looked up once under "elsalix_" + key; a missing resource gives 0, which is cached
    // too.
    val id = ids[key]
        ?: getResources().getIdentifier("elsalix_$key", "string", context.packageName)
            .let { ids.putIfAbsent(key, it) ?: it }
    // Unknown keys are returned as they are; "{0}", "{1}", ... are replaced by the values.
    var text = if (id != 0) getResources().getString(id) else key
    // For example, "{0} min" with the value "5" becomes "5 min".
    values.forEachIndexed { i, value -> text = text.replace("{$i}", value) }
    return text
  }

  fun prayer(prayer: Prayer) =
      t(prayer.name.lowercase())

  fun country(country: Country) =
      if (code == "ar") country.name else Locale("", country.id).getDisplayCountry(locale)

  fun city(city: City): String {
    if (code == "ar")
      return city.name

    val localized = cityNames(context).optJSONObject(city.name)
    if (localized != null) {
      // If the localization doesn't exist, fall back to English rather than
      // Arabic.
      localized.optString(code).takeIf(String::isNotEmpty)?.let { return it }
      localized.optString("en").takeIf(String::isNotEmpty)?.let { return it }
    }
    return city.name
  }

  fun method(method: String?) =
      t(when (method) {
        "northAmerica" -> "isna"
        "kuwait" -> "kuwait"
        "qatar" -> "qatar"
        "singapore" -> "singapore"
        "moonsightingCommittee" -> "moon"
        "ummAlQura" -> "umm"
        "egyptian" -> "egyptian"
        "karachi" -> "karachi"
        "turkey" -> "turkey"
        "dubai" -> "dubai"
        else -> "mwl"
      })

  companion object {
    // The keys of this map decide which codes are accepted.
    val names = linkedMapOf(
        "ar" to "العربية",
        "en" to "English",
        "es" to "Español",
        "da" to "Dansk",
        "fr" to "Français",
    )

    @Volatile
    private var cities: JSONObject? = null
    private val ids = ConcurrentHashMap<String, Int>()
    private val cache = ConcurrentHashMap<String, Resources>()

    private fun cityNames(context: Context): JSONObject =
        cities ?: synchronized(this) { cities
            ?: JSONObject(context.assets.open("city_names.json").bufferedReader().use { it.readText() })
                .also { cities = it }
        }
  }
}
