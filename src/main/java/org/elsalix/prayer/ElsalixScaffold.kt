/*
 * The app's frame: a tab row that moves between the prayers, qibla, tracker, adhkar and settings
 * screens, the screen chosen, and a snackbar that shows each translated vm.message once.
 */
package org.elsalix.prayer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** Each screen's key and the string key of its tab. */
private val screens = listOf(
    "prayers" to "prayer_times", "qibla" to "qibla", "tracker" to "tracker", "adhkar" to "adhkar", "settings" to "settings",
)

/**
 * The single frame around the five screens. The revision goes to the qibla and prayers screens.
 * The four callbacks are handed only to the settings screen.
 */
@Composable
fun ElsalixScaffold(
    vm: ElsalixViewModel,
    lang: Languages,
    revision: Int,
    onLocate: () -> Unit,
    onExactSettings: () -> Unit,
    onNotifySettings: () -> Unit,
    onStopRinging: () -> Unit,
) {
    // This holds the key of the shown screen. Being remembered, the choice survives recomposition.
    val screen = remember { ScreenStateFactory() }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val message by vm.message.collectAsState()
    // The effect restarts whenever the message changes, and it ends at once when the message is
    // null.
    LaunchedEffect(message) {
        val key = message ?: return@LaunchedEffect
        // Shown outside this effect, which clearing the message ends.
        scope.launch { snackbar.showSnackbar(lang.t(key)) }
        // Resetting to null means the same key posted again counts as a change, so it shows a
        // second time.
        vm.message.value = null
    }
    Scaffold(
        topBar = {
            ScrollableTabRow(selectedTabIndex = screens.indexOfFirst { it.first == screen.value }.coerceAtLeast(0)) {
                screens.forEach { (id, label) ->
                    Tab(selected = screen.value == id, onClick = { screen.value = id }, text = { Text(lang.t(label)) })
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // The else branch covers "prayers" and any key not listed, so some screen is always
            // shown.
            when (screen.value) {
                "qibla" -> QiblaScreen(vm, lang, revision, OpenSettings(screen))
                "tracker" -> TrackerScreen(vm, lang)
                "adhkar" -> AdhkarScreen(vm, lang)
                "settings" -> SettingsScreen(vm, lang, onLocate, onExactSettings, onNotifySettings, onStopRinging)
                else -> PrayersScreen(vm, lang, revision, OpenSettings(screen))
            }
        }
    }
}
