/*
 * Sets the store's gps flag to true only when id is "gps"; any other id clears it.
 */
package org.elsalix.prayer

class SetGpsChange(private val id: String) : (Store) -> Unit {
  override fun invoke(s: Store) {
    s.setGps(id == "gps")
  }
}
