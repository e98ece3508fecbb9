/*
 * Hosts the Compose UI, wiring one activity-scoped ElsalixViewModel to the screen and to system
 * permission and settings flows. Each composition reads the stored language and theme preference,
 * then picks the layout direction and the day or night palette. ElsalixScaffold gets callbacks that
 * either act on the view model directly or first ask for location or notification permission. On
 * resume, state is refreshed and a stale location fix may be renewed.
 */
package org.elsalix.prayer

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity, so it survives configuration changes and is shared by every callback
     * below.
     */
    val vm: ElsalixViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Collected so that bumping revision recomposes this block, which rereads language and
            // theme from the store.
            val rev = vm.revision.collectAsState().value
            val lang = vm.store.language
            val themePref = vm.store.prefs.getString("theme", "system")
            // Dark applies for "dark", or for "system" while the device is in dark mode; any other
            // value gives the day palette.
            val dark = themePref == "dark" || (themePref == "system" && isSystemInDarkTheme())
            // Mode-aware system bar icons: dark glyphs in Day, light in Night
            SideEffect {
                val ctl = WindowCompat.getInsetsController(window, window.decorView)
                ctl.isAppearanceLightStatusBars = !dark
                ctl.isAppearanceLightNavigationBars = !dark
            }

            // The callback ignores the returned grant map and rechecks hasLocation before starting
            // a lookup.
            val locationPerm = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { if (vm.hasLocation()) vm.findLocation() else vm.gpsStatus.value = "location_denied" }
            // Whatever the user answers, refresh(true) runs afterwards.
            val notifyPerm = rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { vm.refresh(true) }

            CompositionLocalProvider(
                LocalLayoutDirection provides if (lang.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr
            ) {
                MaterialTheme(colorScheme = if (dark) NightColors else DayColors) {
                    ElsalixScaffold(
                        vm = vm,
                        lang = lang,
                        revision = rev,
                        onLocate = {
                            if (vm.hasLocation()) vm.findLocation()
                            else locationPerm.launch(
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION))
                        },
                        onExactSettings = {
                            if (android.os.Build.VERSION.SDK_INT >= 31) {
                                // This settings page only exists from API 31, so on older versions
                                // the tap does nothing.
                                val i = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                    Uri.parse("package:$packageName"))
                                launchSettings(i, "open_exact_settings")
                            }
                        },
                        onNotifySettings = {
                            // ask for the permission once; afterwards open the app-notification settings page
                            if (android.os.Build.VERSION.SDK_INT >= 33 &&
                                !vm.store.prefs.getBoolean("asked_notify", false)) {
                                // The flag is saved before launching, so even a dismissed or
                                // denied prompt is never shown again and later taps open settings.
                                vm.store.prefs.edit().putBoolean("asked_notify", true).apply()
                                notifyPerm.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                val i = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                launchSettings(i, "open_notify_settings")
                            }
                        },
                        onStopRinging = {
                            stopService(Intent(this, RingService::class.java))
                        },
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        vm.refresh(true)
        // Auto-refresh the fix only when tracking, with location available, and only if the
        // saved fix is more than 5 min old.
        if (vm.store.gps && vm.hasLocation() &&
            System.currentTimeMillis() - vm.store.prefs.getLong("gps_at", 0L) > 5 * 60_000) {
            vm.findLocation()
        }
    }

    /**
     * A missing settings screen would throw, so failures are caught and the onFail key is posted
     * to vm.message instead.
     */
    fun launchSettings(i: Intent, onFail: String) {
        runCatching { startActivity(i) }.onFailure { vm.message.value = onFail }
    }
}
