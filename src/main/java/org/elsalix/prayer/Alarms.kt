/*
 * Schedules the prayer alarms and lead reminders with AlarmManager, all on one background thread.
 * Each enabled prayer gets its next time and each enabled lead reminder that time less its lead
 * minutes, from the same computation the prayers screen shows. An alarm is exact when the system
 * allows it, inexact only when the user allows that, and otherwise counts as failed. AlarmReceiver
 * is what the alarms fire: a prayer alarm starts RingService, a lead alarm posts a reminder, and
 * then the next alarms are set.
 */
package org.elsalix.prayer

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Alarms {
    /** How many alarms were set, and whether any failed. */
    data class State(val set: Int, val failed: Boolean)

    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The plan last set, allowInexact then, and the outcome; an unforced refresh keeps them while
     * the plan and allowInexact are the same and every alarm was set.
     */
    private var last: Triple<Map<Int, Long>, Boolean, State>? = null

    fun refresh(context: Context, force: Boolean): State {
        val store = Store(context)
        val place = store.place()
        val now = System.currentTimeMillis()
        val plan = mutableMapOf<Int, Long>()
        if (place != null) {
            val days = Methods.around(place, now, store.hanafi).toList()
            for (p in requiredPrayers) {
                fun next(lead: Int) = days.firstNotNullOfOrNull { t -> t[p]?.minus(lead * 60_000L)?.takeIf { it > now } }
                if (store.enabled(p)) next(0)?.let { plan[p.ordinal] = it }
                if (store.leadEnabled(p)) next(store.lead(p))?.let { plan[LEAD + p.ordinal] = it }
            }
        }
        last?.let { (before, inexact, state) -> if (!force && before == plan && inexact == store.allowInexact && !state.failed) return state }
        val manager = context.getSystemService(AlarmManager::class.java)
        for (p in requiredPrayers) for (code in listOf(p.ordinal, LEAD + p.ordinal)) if (code !in plan) {
            intent(context, code, PendingIntent.FLAG_NO_CREATE)?.let { manager.cancel(it); it.cancel() }
        }
        val set = plan.count { (code, at) -> set(context, store, at, intent(context, code, 0)!!) }
        return State(set, set < plan.size).also { last = Triple(plan, store.allowInexact, it) }
    }

    /** One ring a few seconds from now. */
    fun test(context: Context): Boolean =
        set(context, Store(context), System.currentTimeMillis() + 5_000, intent(context, TEST, 0)!!)

    fun canRing(context: Context): Boolean =
        context.getSystemService(NotificationManager::class.java).areNotificationsEnabled()

    fun prepareChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        if (manager.getNotificationChannel("prayer_clock") != null) return
        val l = Store(context).language
        manager.createNotificationChannel(
            NotificationChannel("prayer_clock", l.t("alarm_channel"), NotificationManager.IMPORTANCE_HIGH).apply {
                description = l.t("channel_help")
                setSound(null, null)
            }
        )
    }

    fun openApp(context: Context): PendingIntent = PendingIntent.getActivity(
        context, 0,
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    private const val LEAD = 10
    private const val TEST = 99

    /** Request codes: a prayer's ordinal for its alarm, LEAD more for its reminder, TEST for the test. */
    private fun intent(context: Context, code: Int, flags: Int): PendingIntent? {
        val intent = Intent(context, AlarmReceiver::class.java).setAction("org.elsalix.prayer.ALARM$code")
        if (code != TEST) intent.putExtra("prayer", Prayer.entries[code % LEAD].name).putExtra("lead", code >= LEAD)
        return PendingIntent.getBroadcast(context, code, intent, flags or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun set(context: Context, store: Store, at: Long, operation: PendingIntent): Boolean {
        val manager = context.getSystemService(AlarmManager::class.java)
        return try {
            when {
                Build.VERSION.SDK_INT < 31 || manager.canScheduleExactAlarms() ->
                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
                store.allowInexact -> manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation)
                // What an earlier allowance set must not ring now.
                else -> { manager.cancel(operation); return false }
            }
            true
        } catch (_: SecurityException) {
            false
        }
    }

    internal fun remind(context: Context, prayer: Prayer) {
        val store = Store(context)
        val l = store.language
        val manager = context.getSystemService(NotificationManager::class.java)
        // A channel's sound and vibration are fixed once made, so each combination has its own.
        val channel = "prayer_lead_${store.sound}_${store.vibrate}"
        if (manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(
                NotificationChannel(channel, l.t("pre_reminder"), NotificationManager.IMPORTANCE_HIGH).apply {
                    if (!store.sound) setSound(null, null) else setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build(),
                    )
                    enableVibration(store.vibrate)
                }
            )
        }
        val minutes = number(l, store.lead(prayer))
        manager.notify(
            100 + prayer.ordinal,
            Notification.Builder(context, channel)
                .setSmallIcon(R.drawable.alarm_icon)
                .setContentTitle(l.t("prayer_soon", l.prayer(prayer), minutes))
                .setContentIntent(openApp(context))
                .setAutoCancel(true)
                .build(),
        )
    }
}

/** What the alarms fire: rings or reminds, then sets the next alarms. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prayer = intent.getStringExtra("prayer")?.let(Prayer::valueOf)
        if (prayer != null && intent.getBooleanExtra("lead", false)) {
            Alarms.remind(context, prayer)
        } else {
            val l = Store(context).language
            val title = if (prayer == null) l.t("test") else l.t("alarm_for", l.prayer(prayer))
            context.startForegroundService(Intent(context, RingService::class.java).putExtra("title", title))
        }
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
