/*
 * Forwards a boolean toggle to vm.setLeadEnabled for the prayer fixed at construction.
 */
package org.elsalix.prayer

internal class AlarmOptionsLeadToggle(
    private val vm: ElsalixViewModel,
    private val p: Prayer,
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        vm.setLeadEnabled(p, active)
    }
}
