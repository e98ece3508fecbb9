/*
 * Saves the picked language id as given, without checking it.
 */
package org.elsalix.prayer

internal class LanguageChange(private val id: String) : (Store) -> Unit {
    override fun invoke(store: Store) = store.prefs.edit().putString("app_language", id).apply()
}
