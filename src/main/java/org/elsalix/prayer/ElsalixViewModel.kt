/*
 * Holds the screen state for the prayer app: a one-second clock, a revision counter, journal
 * contents, and status flows for storage, scheduling, messages and location. Settings edits go
 * through change, which writes the Store and then calls refresh, so alarms are rescheduled on
 * Alarms.executor. Journal edits run on the IO dispatcher through journal.update, and each outcome
 * sets storageError. findLocation takes a fresh fix, or a cached fix under five minutes old, saves
 * it with change, and then looks up the country code with the geocoder API that suits the platform
 * level.
 */
package org.elsalix.prayer

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ElsalixViewModel(app: Application) : AndroidViewModel(app) {
    private val app get() = getApplication<Application>()
    val store = Store(app)
    private val journal = JournalRepository.get(app)
    val entries: StateFlow<Journal> = journal.changes
    val now = MutableStateFlow(System.currentTimeMillis()) // ticks every second
    val revision = MutableStateFlow(0) // bumped on every settings change and refresh
    val storageError = MutableStateFlow(false)
    val message = MutableStateFlow<String?>(null)
    val scheduling = MutableStateFlow<Alarms.State?>(null)
    val gpsStatus = MutableStateFlow<String?>(null)
    val countries = Store.countries(app)

    init {
        // Runs for the lifetime of viewModelScope and stops when the ViewModel is cleared.
        viewModelScope.launch { while (true) { now.value = System.currentTimeMillis(); delay(1000) } }
        // A failed initial load sets storageError to true, and a successful one sets it to false.
        viewModelScope.launch(Dispatchers.IO) { storageError.value = runCatching { journal.load() }.isFailure }
    }

    /**
     * The block runs synchronously on the caller's thread before revision is bumped, so observers
     * reacting to the bump read the new values.
     */
    fun change(block: (Store) -> Unit) { block(store); revision.value++; refresh() }

    fun refresh(force: Boolean = false) {
        revision.value++
        Alarms.executor.execute {
            // Any throwable is turned into the fixed State(0, true), so an exception never escapes
            // the executor task.
            scheduling.value = try { Alarms.refresh(app, force) } catch (_: Throwable) { Alarms.State(0, true) }
        }
    }

    fun setAlarm(p: Prayer, enabled: Boolean) {
        change { it.prefs.edit().putBoolean("prayer_${p.name}", enabled).apply() }
    }
    fun setLead(p: Prayer, value: Int) {
        // Clamped before storing, so 45 is stored as 30 and -5 is stored as 0.
        change { it.prefs.edit().putInt("lead_${p.name}", value.coerceIn(0, 30)).apply() }
    }
    fun setLeadEnabled(p: Prayer, active: Boolean) {
        change { it.prefs.edit().putBoolean("lead_enabled_${p.name}", active).apply() }
    }

    fun test() { Alarms.executor.execute { message.value = if (Alarms.test(app)) "test_scheduled" else "test_failed" } }

    // ── Journal ─
    fun write(block: (Journal) -> Journal) {
        viewModelScope.launch(Dispatchers.IO) {
            // Each write sets storageError from its own outcome, so a later success clears an
            // earlier failure.
            storageError.value = runCatching { journal.update(block) }.isFailure
        }
    }
    fun log(date: LocalDate, block: (DayLog) -> DayLog) {
        write { j ->
            val n = block(j.days[date] ?: DayLog())
            // An empty result removes the date from the map instead of storing an empty DayLog.
            j.copy(days = if (n.empty) j.days - date else j.days + (date to n))
        }
    }
    fun today(): LocalDate {
        // The chosen city's zone decides which calendar day "today" is, and the device zone is
        // used only when no place is set.
        val z = store.place()?.city?.zone ?: ZoneId.systemDefault()
        return Instant.ofEpochMilli(now.value).atZone(z).toLocalDate()
    }

    // ── One-shot location: best fresh provider, with a recently cached fallback ─
    private var looking = false // guards against overlapping lookups
    fun hasLocation() = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    ).any { app.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    fun findLocation() {
        // Returns silently when a lookup is already running, no location permission is granted, or
        // store.gps is off.
        if (looking || !hasLocation() || !store.gps) return
        looking = true; gpsStatus.value = "locating"
        viewModelScope.launch {
            // The finally block clears looking on every exit, including early returns and
            // cancellation.
            try {
                val mgr = app.getSystemService(LocationManager::class.java)
                // The passive provider is excluded because it only relays fixes that other
                // providers produce.
                val providers = mgr.getProviders(true).filterNot(LocationManager.PASSIVE_PROVIDER::equals)
                if (providers.isEmpty()) { gpsStatus.value = "location_off"; return@launch }
                // Waits up to 18 s for a fresh fix. On a timeout or a null result, it takes the
                // most accurate last-known fix no older than 300000 ms (5 minutes).
                val fresh = withTimeoutOrNull(18_000) { fix(mgr, providers) }
                    ?: providers.mapNotNull { runCatching { mgr.getLastKnownLocation(it) }.getOrNull() }
                        .filter { it.time >= System.currentTimeMillis() - 300_000 }.minByOrNull(Location::getAccuracy)
                // The user may turn GPS off while the lookup waits, so the result is dropped in
                // that case.
                if (!store.gps) { gpsStatus.value = null; return@launch }
                val location = fresh ?: run {
                    gpsStatus.value = "no_recent_gps"; return@launch
                }
                change { it.setLocation(location) }
                // A fix with an accuracy radius over 1000 m is reported as coarse but still saved.
                gpsStatus.value = if (location.accuracy > 1_000) "coarse_gps" else null
                if (!Geocoder.isPresent()) return@launch
                // On API 33 and above the asynchronous listener is used, and a 5 s timeout yields
                // a null country.
                val country = if (Build.VERSION.SDK_INT >= 33) withTimeoutOrNull(5_000) {
                    suspendCancellableCoroutine { cont ->
                        try {
                            Geocoder(app, store.language.locale).getFromLocation(
                                location.latitude, location.longitude, 1,
                                object : Geocoder.GeocodeListener {
                                    override fun onGeocode(addresses: List<Address>) {
                                        // The isActive checks keep a late callback from resuming a
                                        // continuation that the timeout has already cancelled.
                                        if (cont.isActive) cont.resume(addresses.firstOrNull()?.countryCode)
                                    }
                                    override fun onError(errorMessage: String?) { if (cont.isActive) cont.resume(null) }
                                },
                            )
                        } catch (_: Exception) { if (cont.isActive) cont.resume(null) }
                    }
                } else withContext(Dispatchers.IO) { runCatching {
                    @Suppress("DEPRECATION") // pre-Tiramisu synchronous geocoder on a background dispatcher
                    Geocoder(app, store.language.locale).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.countryCode
                }.getOrNull() }
                // store.gps is checked again before saving the country, for the same reason as the
                // earlier check.
                country?.takeIf { store.gps }?.let { c -> change { it.setGpsCountry(c) } }
            } finally { looking = false }
        }
    }

    private suspend fun fix(mgr: LocationManager, providers: List<String>): Location? =
        suspendCancellableCoroutine { cont ->
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Deliveries older than five minutes are ignored. The first fresh one removes
                    // the listener and completes the fix.
                    if (location.time >= System.currentTimeMillis() - 300_000 && cont.isActive) {
                        mgr.removeUpdates(this); cont.resume(location)
                    }
                }
                @Deprecated("Android 8/9 compatibility")
                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) = Unit
                override fun onProviderDisabled(provider: String) = Unit
                override fun onProviderEnabled(provider: String) = Unit
            }
            // One listener is shared across all providers, so a single removeUpdates unregisters
            // all of them when the timeout cancels the fix.
            cont.invokeOnCancellation { runCatching { mgr.removeUpdates(listener) } }
            var requested = false
            // Each provider is registered with a 1 s interval and no minimum distance on the main
            // looper. A provider that throws is skipped.
            for (provider in providers) try {
                mgr.requestLocationUpdates(provider, 1_000, 0f, listener, Looper.getMainLooper()); requested = true
            } catch (_: RuntimeException) {}
            // If no provider could be registered, the fix returns null at once instead of waiting
            // for the timeout.
            if (!requested && cont.isActive) cont.resume(null)
        }
}
