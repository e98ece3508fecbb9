/*
 * Stores the hanafi flag; every id other than "hanafi" saves false.
 */
package org.elsalix.prayer

internal class MadhabChange(private val id: String) : (Store) -> Unit {
    override fun invoke(store: Store) {
        store.prefs.edit().putBoolean("hanafi", id == "hanafi").apply()
    }
}
