/*
 * Hands the store the view model's country whose id equals this id; first throws
 * NoSuchElementException if no country matches.
 */
package org.elsalix.prayer

class ChooseCountryChange(private val vm: ElsalixViewModel, private val id: String) : (Store) -> Unit {
  override fun invoke(s: Store) {
    s.chooseCountry(vm.countries.first { it.id == id })
  }
}
