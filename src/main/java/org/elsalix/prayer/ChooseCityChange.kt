/*
 * Selects a city by id; toInt throws if the id is not numeric.
 */
package org.elsalix.prayer

internal class ChooseCityChange(private val id: String) : (Store) -> Unit {
    override fun invoke(store: Store) {
        store.chooseCity(id.toInt())
    }
}
