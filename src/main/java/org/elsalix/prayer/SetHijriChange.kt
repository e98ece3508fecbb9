/*
 * Saves the hijri flag to the store's preferences: true only when id is "hijri", false otherwise.
 */
package org.elsalix.prayer

class SetHijriChange(private val id: String) : (Store) -> Unit {
  override fun invoke(s: Store) {
    s.prefs.edit().putBoolean("hijri", id == "hijri").apply()
  }
}
