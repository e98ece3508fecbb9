/*
 * Passes the inexact switch's new value to the view model's change call.
 */
package org.elsalix.prayer

internal class AllowInexactToggle(private val vm: ElsalixViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        vm.change(SetAllowInexactChange(value))
    }
}
