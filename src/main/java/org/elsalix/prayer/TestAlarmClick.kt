/*
 * Runs checks in order: exact is called when exactOk is false, notify when Alarms.canRing fails,
 * and only otherwise the view model's test.
 */
package org.elsalix.prayer

import android.content.Context

internal class TestAlarmClick(
    private val exactOk: Boolean,
    private val exact: () -> Unit,
    private val context: Context,
    private val notify: () -> Unit,
    private val vm: ElsalixViewModel,
) : () -> Unit {
    override fun invoke() {
        if (!exactOk) {
            exact()
        } else if (!Alarms.canRing(context)) {
            notify()
        } else {
            vm.test()
        }
    }
}
