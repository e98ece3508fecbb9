/*
 * Runs as a foreground service that loops an alarm chime behind an ongoing notification with a
 * stop action. A start with the stop action, or with a null intent, stops the service. Playback
 * ends on the stop action, after a timeout, or when loading fails. onDestroy releases the player
 * and removes the notification.
 */
package org.elsalix.prayer

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

class RingService : Service() {
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stops the whole service, which through onDestroy releases the player.
     */
    private val timeout = Runnable { stopSelf() }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent arrives when the system restarts the service. It is treated like the stop
        // action.
        if (intent == null || intent.action == "org.elsalix.prayer.STOP") {
            stopSelf()
            return START_NOT_STICKY
        }
        Alarms.prepareChannel(this)
        val stopIntent = PendingIntent.getService(
            this,
            1,
            Intent(this, RingService::class.java).setAction("org.elsalix.prayer.STOP"),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = Notification.Builder(this, "prayer_clock")
            .setSmallIcon(R.drawable.alarm_icon)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(Store(this).language.t("stop_help"))
            .setCategory(Notification.CATEGORY_ALARM)
            .setOngoing(true)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setContentIntent(Alarms.openApp(this))
            .addAction(
                Notification.Action.Builder(
                    null,
                    Store(this).language.t("stop"),
                    stopIntent
                ).build()
            )
            .build()
        try {
            // Going foreground happens before playback starts. Any RuntimeException here or below
            // is caught and leads to stopSelf.
            startForeground(23, notification)
            // A repeated start replaces any chime that is already playing rather than layering a
            // second player.
            player?.release()
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val active = MediaPlayer.create(
                this,
                R.raw.prayer_chime,
                attributes,
                AudioManager.AUDIO_SESSION_ID_GENERATE
            )
            // The player is stored before the null check so that onDestroy releases whatever was
            // created.
            player = active
            // error throws IllegalStateException, a RuntimeException, which the catch block turns
            // into stopSelf.
            if (active == null) error("Alarm chime could not be loaded")
            active.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
            active.isLooping = true
            active.start()
            Log.i("ElsalixAlarm", "Alarm playback started")
            // Clearing the pending timeout first means each new start restarts the 45-second
            // window instead of stacking callbacks.
            handler.removeCallbacks(timeout)
            handler.postDelayed(timeout, 45_000L)
        } catch (_: RuntimeException) {
            Log.w("ElsalixAlarm", "Alarm playback was not started")
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The timeout is removed first, so it cannot fire after the service is gone.
        handler.removeCallbacks(timeout)
        player?.release()
        player = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
