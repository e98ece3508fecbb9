/*
 * Saves a picked method id; writing null with putString removes the key from SharedPreferences.
 */
package org.elsalix.prayer

internal class MethodChange(private val id: String) : (Store) -> Unit {
    override fun invoke(store: Store) {
        // "auto" clears the stored method override.
        store.prefs.edit().putString("method", if (id == "auto") null else id).apply()
    }
}
