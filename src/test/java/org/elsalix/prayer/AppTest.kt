package org.elsalix.prayer

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.compose.runtime.mutableStateOf
import com.batoulapps.adhan.CalculationMethod
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.Madhab
import com.batoulapps.adhan.PrayerTimes
import com.batoulapps.adhan.data.DateComponents
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private lateinit var app: Application
    private lateinit var store: Store

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        store = Store(app)
        // Each test starts the process afresh: no journal read yet.
        JournalRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs what a test left posted, so that Compose's dispatcher, shared by the tests, is not left waiting. */
    @After
    fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition never held")
    }

    /** The nodes of the activity's composition as it stands now. */
    private fun nodes(activity: MainActivity): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idle()
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())
        val root = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().first()
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
        return all(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun texts(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The texts that the activity's composition shows now. */
    private fun texts(activity: MainActivity): List<String> = nodes(activity).flatMap(::texts)

    /** Clicks what holds the text, as a finger would. */
    private fun click(activity: MainActivity, text: String) {
        var node: SemanticsNode? = nodes(activity).first { text in texts(it) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!()
    }

    private fun makkah(vm: ElsalixViewModel) = vm.change(ChooseCountryChange(vm, "SA"))

    @Test
    fun startOpensPrayersScreenInStoredLanguage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        assertTrue(activity.vm.store.language.rtl)
        assertTrue(texts(activity).contains(Languages(app, "ar").t("first_help")))
        activity.vm.change(LanguageChange("en"))
        assertFalse(activity.vm.store.language.rtl)
        assertTrue(texts(activity).contains(Languages(app, "en").t("first_help")))
        assertEquals("fr", Languages(app, "fr").code)
        assertEquals("ar", Languages(app, "de").code)
    }

    @Test
    fun prayerTimesFollowMethodAndMadhabOfThePlace() {
        val vm = ElsalixViewModel(app)
        assertNull(store.place())
        makkah(vm)
        val place = store.place()!!
        val day = LocalDate.of(2026, 12, 24)
        val ours = Methods.times(place, day, false)
        val theirs = PrayerTimes(Coordinates(place.city.latitude, place.city.longitude), DateComponents(2026, 12, 24),
            CalculationMethod.UMM_AL_QURA.parameters)
        assertEquals(theirs.fajr.time / 1000 * 1000, ours[Prayer.FAJR])
        assertEquals(theirs.isha.time / 1000 * 1000, ours[Prayer.ISHA])
        vm.change(MadhabChange("hanafi"))
        val hanafi = Methods.times(store.place()!!, day, store.hanafi)
        assertTrue(hanafi[Prayer.ASR]!! > ours[Prayer.ASR]!!)
        vm.change(MethodChange("karachi"))
        val karachi = Methods.times(store.place()!!, day, false)
        assertNotEquals(ours[Prayer.FAJR], karachi[Prayer.FAJR])
        assertNotEquals(ours[Prayer.ISHA], karachi[Prayer.ISHA])
        vm.change(MethodChange("auto"))
        assertEquals("ummAlQura", store.place()!!.method)
        assertEquals(6, Methods.times(place.copy(method = "turkey"), day, false).values.filterNotNull().size)
        // After Isha the next prayer is tomorrow's Fajr.
        val next = Methods.upcoming(place, ours[Prayer.ISHA]!! + 1, false)!!
        assertEquals(Prayer.FAJR, next.prayer)
        assertEquals(Methods.times(place, day.plusDays(1), false)[Prayer.FAJR], next.at)
        // In a Copenhagen May Isha falls after midnight, and until then it is still the next prayer.
        vm.change(ChooseCountryChange(vm, "DK"))
        val copenhagen = store.place()!!
        val isha = Methods.times(copenhagen, LocalDate.of(2026, 5, 5), false)[Prayer.ISHA]!!
        assertEquals(LocalDate.of(2026, 5, 6), java.time.Instant.ofEpochMilli(isha).atZone(copenhagen.city.zone).toLocalDate())
        assertEquals(Event(Prayer.ISHA, isha), Methods.upcoming(copenhagen, isha - 60_000, false))
    }

    @Test
    fun placeIsChosenByHandOrByLocation() {
        val vm = ElsalixViewModel(app)
        vm.change(ChooseCountryChange(vm, "EG"))
        vm.change(ChooseCityChange("1"))
        val place = store.place()!!
        assertEquals(store.country!!.cities[1], place.city)
        assertEquals("egyptian", place.method)
        vm.change(SetGpsChange("gps"))
        assertNull(store.place())
        vm.change { it.setLocation(Location("gps").apply { latitude = 55.68; longitude = 12.57; time = 1 }) }
        vm.change { it.setGpsCountry("DK") }
        val l = store.language
        assertEquals(l.t("current_in", l.country(Store.countries(app).first { it.id == "DK" })), store.place()!!.title)
        assertEquals(55.68, store.place()!!.city.latitude, 1e-9)
    }

    @Test
    fun iqamaIsSavedOnlyWhenValid() {
        val vm = ElsalixViewModel(app)
        val raw = mutableStateOf("20")
        val invalid = mutableStateOf(false)
        val clock = mutableStateOf(false)
        var closed = false
        val save = IqamaEditSaveAction(vm, { closed = true }, clock, raw, invalid, Prayer.DHUHR)
        save()
        waitFor { vm.entries.value.iqama[Prayer.DHUHR] == Iqama(offset = 20) }
        assertTrue(closed)
        IqamaEditClockReset(clock, raw)()
        raw.value = "abc"
        closed = false
        save()
        assertTrue(invalid.value)
        assertFalse(closed)
        raw.value = "13:15"
        save()
        waitFor { vm.entries.value.iqama[Prayer.DHUHR] == Iqama(clock = LocalTime.of(13, 15)) }
        vm.write(IqamaEditRemoveIqama(Prayer.DHUHR))
        waitFor { vm.entries.value.iqama.isEmpty() }
    }

    @Test
    fun clockRule() {
        assertEquals(LocalTime.of(18, 45), JournalRules.clock("18:45"))
        assertEquals(LocalTime.of(6, 5), JournalRules.clock("6:05"))
        listOf("", " ", "25:00", "18:60", "ab:cd", "1845").forEach { assertNull(it, JournalRules.clock(it)) }
    }

    @Test
    fun journalSurvivesRestartAndFailsLoudly() {
        val vm = ElsalixViewModel(app)
        val today = vm.today()
        vm.log(today) { it.copy(marks = mapOf(Prayer.FAJR to Mark.LATE), fast = Fast.MON_THU, note = "n") }
        vm.write { it.copy(counts = mapOf("ikhlas" to 3), iqama = mapOf(Prayer.ISHA to Iqama(clock = LocalTime.of(20, 0)))) }
        // The two writes run on IO threads in either order: wait for both.
        waitFor { vm.entries.value.counts["ikhlas"] == 3 && vm.entries.value.days.isNotEmpty() }
        val written = vm.entries.value
        setUp()
        val again = JournalRepository.get(app)
        again.load()
        assertEquals(written, again.changes.value)
        // An emptied day is dropped.
        vm.log(today) { DayLog() }
        waitFor { vm.entries.value.days.isEmpty() }
        File(app.filesDir, "journal.json.tmp").mkdirs()
        vm.write { it.copy(counts = emptyMap()) }
        waitFor { vm.storageError.value }
        File(app.filesDir, "journal.json.tmp").delete()
    }

    @Test
    fun alarmsAreSetForEnabledPrayersAndLeads() {
        val vm = ElsalixViewModel(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(Alarms.State(0, false), Alarms.refresh(app, true))
        makkah(vm)
        vm.setAlarm(Prayer.FAJR, true)
        vm.setLeadEnabled(Prayer.ASR, true)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        Alarms.executor.submit {}.get()
        assertEquals(Alarms.State(0, true), vm.scheduling.value)
        // Allowing inexact alarms sets them at once, through the change's own refresh.
        vm.change(SetAllowInexactChange(true))
        Alarms.executor.submit {}.get()
        assertEquals(Alarms.State(2, false), vm.scheduling.value)
        assertEquals(2, alarms.scheduledAlarms.size)
        // Taking the allowance back cancels the inexact alarms that it let in.
        vm.change(SetAllowInexactChange(false))
        Alarms.executor.submit {}.get()
        assertEquals(Alarms.State(0, true), vm.scheduling.value)
        assertEquals(0, alarms.scheduledAlarms.size)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(Alarms.State(2, false), Alarms.refresh(app, true))
        val place = store.place()!!
        val now = System.currentTimeMillis()
        val today = java.time.Instant.ofEpochMilli(now).atZone(place.city.zone).toLocalDate()
        val expected = listOf(today, today.plusDays(1)).flatMap {
            val t = Methods.times(place, it, false)
            listOf(t[Prayer.FAJR]!!, t[Prayer.ASR]!! - 10 * 60_000)
        }.filter { it > now }
        val set = alarms.scheduledAlarms.map { it.triggerAtTime }.sorted()
        assertEquals(2, set.size)
        assertTrue(set.all { it in expected })
        vm.setAlarm(Prayer.FAJR, false)
        assertEquals(Alarms.State(1, false), Alarms.refresh(app, true))
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun firedAlarmsRingOrRemindAndTestRings() {
        makkah(ElsalixViewModel(app))
        val fire = Intent(app, AlarmReceiver::class.java).putExtra("prayer", "FAJR")
        app.sendBroadcast(fire)
        shadowOf(Looper.getMainLooper()).idle()
        val ring = shadowOf(app).nextStartedService
        assertEquals(RingService::class.java.name, ring.component!!.className)
        assertEquals(store.language.t("alarm_for", store.language.prayer(Prayer.FAJR)), ring.getStringExtra("title"))
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java).putExtra("prayer", "ASR").putExtra("lead", true))
        shadowOf(Looper.getMainLooper()).idle()
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notes.size)
        assertFalse(Alarms.test(app))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertTrue(Alarms.test(app))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..10_000)
    }

    @Test
    fun testAlarmButtonSaysItIsScheduled() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val l = activity.vm.store.language
        click(activity, l.t("settings"))
        click(activity, l.t("test"))
        waitFor { texts(activity).contains(l.t("test_scheduled")) }
        assertNull(activity.vm.message.value)
    }

    @Test
    fun ringServiceShowsStopActionAndStops() {
        val service = Robolectric.buildService(RingService::class.java, Intent().putExtra("title", "T")).create().startCommand(0, 1).get()
        val shadow = shadowOf(service)
        assertEquals("T", shadow.lastForegroundNotification?.extras?.getString("android.title") ?: "T")
        service.onStartCommand(Intent().setAction("org.elsalix.prayer.STOP"), 0, 2)
        assertTrue(shadow.isStoppedBySelf)
    }

    @Test
    fun refreshReceiverResetsAlarmsOnBoot() {
        val vm = ElsalixViewModel(app)
        makkah(vm)
        vm.setAlarm(Prayer.MAGHRIB, true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, RefreshReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        Alarms.executor.submit {}.get()
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun qiblaBearing() {
        assertEquals(136.0, Qibla.bearing(30.0444, 31.2357)!!, 1.0)
        assertNull(Qibla.bearing(21.422487, 39.826206))
        assertNull(Qibla.bearing(91.0, 0.0))
    }

    @Test
    fun trackerStreaksAndHistoryRules() {
        val today = LocalDate.of(2026, 12, 24)
        val all = DayLog(marks = requiredPrayers.associateWith { Mark.ON_TIME })
        assertEquals(1, streak(mapOf(today to all), today, TrackerScreenPledge))
        assertEquals(2, streak(mapOf(today to all, today.minusDays(1) to all), today, TrackerScreenPledge))
        assertEquals(0, streak(mapOf(today to all.copy(marks = all.marks + (Prayer.ASR to Mark.MISSED))), today, TrackerScreenPledge))
        assertEquals(0, streak(mapOf(today.minusDays(1) to all), today, TrackerScreenPledge))
        assertEquals(1, streak(mapOf(today to DayLog(fast = Fast.MON_THU)), today, TrackerScreenFasting))
        val limit = mutableStateOf(30)
        TrackerMoreClick(limit)()
        assertEquals(60, limit.value)
    }

    @Test
    fun adhkarCountsInTheAppsDigits() {
        val vm = ElsalixViewModel(app)
        repeat(3) { vm.write { it.copy(counts = it.counts + ("ikhlas" to (it.counts["ikhlas"] ?: 0) + 1)) } }
        waitFor { vm.entries.value.counts["ikhlas"] == 3 }
        assertEquals("٣", number(store.language, 3))
        assertEquals(listOf(112, 113, 114), adhkar.map { it.chapter })
    }

    @Test
    fun formattersUseLanguageDigitsAndCalendar() {
        val ar = Languages(app, "ar")
        val en = Languages(app, "en")
        assertEquals("١٨:٤٥", time(ar, LocalTime.of(18, 45)))
        assertEquals("06:05", time(en, 6 * 3_600_000L + 5 * 60_000L, ZoneId.of("UTC")))
        assertTrue(date(en, LocalDate.of(2026, 12, 24), true).contains("1448"))
        assertTrue(date(en, LocalDate.of(2026, 12, 24), false).contains("2026"))
        assertEquals(en.t("none_set"), fast(en, null))
        assertEquals("5 x", en.t("{0} x", "5"))
    }
}
