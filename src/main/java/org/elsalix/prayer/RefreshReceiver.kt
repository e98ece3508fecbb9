/*
 * Reacts to boot, app update, clock or time-zone changes and exact-alarm permission changes by
 * rescheduling alarms off the main thread. Any other action is ignored.
 */
package org.elsalix.prayer

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action !in setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED
        )) return
        // goAsync keeps the broadcast alive past onReceive. The finally block guarantees finish is
        // called even if refresh throws.
        val result = goAsync()
        Alarms.executor.execute {
            try {
                Alarms.refresh(context, true)
            } finally {
                result.finish()
            }
        }
    }
}
