/*
 * Saves the allow-inexact flag to preferences; apply writes it asynchronously.
 */
package org.elsalix.prayer

internal class SetAllowInexactChange(private val allow: Boolean) : (Store) -> Unit {
    override fun invoke(store: Store) {
        store.prefs.edit().putBoolean("allow_inexact", allow).apply()
    }
}
