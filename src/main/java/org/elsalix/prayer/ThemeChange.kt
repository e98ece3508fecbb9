/*
 * Saves the picked theme id to preferences; apply writes it asynchronously.
 */
package org.elsalix.prayer

internal class ThemeChange(private val id: String) : (Store) -> Unit {
    override fun invoke(store: Store) = store.prefs.edit().putString("theme", id).apply()
}
