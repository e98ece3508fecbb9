/*
 * Forwards a boolean toggle to vm.setAlarm for the prayer fixed at construction.
 */
package org.elsalix.prayer

internal class AlarmOptionsAlarmToggle(
    private val vm: ElsalixViewModel,
    private val p: Prayer,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        vm.setAlarm(p, enabled)
    }
}
