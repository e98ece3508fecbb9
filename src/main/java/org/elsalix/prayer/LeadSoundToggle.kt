/*
 * Passes the lead sound switch's new value to the view model's change call.
 */
package org.elsalix.prayer

internal class LeadSoundToggle(private val vm: ElsalixViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        vm.change(SetLeadSoundChange(value))
    }
}
