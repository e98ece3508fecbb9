/*
 * Keeps the Journal in one JSON file in the app's files directory, one instance per process. load
 * reads it (a missing file is an empty Journal) and publishes it on changes; update applies a
 * block to the current Journal, writes the whole of it to a temporary file that then replaces the
 * old one, and publishes it. Any failure throws, and nothing is published then.
 */
package org.elsalix.prayer

import android.content.Context
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

class JournalRepository private constructor(private val file: File) {
    private val state = MutableStateFlow(Journal())
    val changes: StateFlow<Journal> = state
    private var loaded = false

    @Synchronized
    fun load() {
        state.value = if (file.exists()) decode(JSONObject(file.readText())) else Journal()
        loaded = true
    }

    /** A journal that could not be read is never overwritten: the read is tried again first. */
    @Synchronized
    fun update(block: (Journal) -> Journal) {
        if (!loaded) load()
        val next = block(state.value)
        val temp = File(file.path + ".tmp")
        temp.writeText(encode(next).toString())
        if (!temp.renameTo(file)) throw IOException("Journal could not be replaced")
        state.value = next
    }

    companion object {
        @Volatile private var instance: JournalRepository? = null

        fun get(context: Context): JournalRepository = instance ?: synchronized(this) {
            instance ?: JournalRepository(File(context.filesDir, "journal.json")).also { instance = it }
        }

        private fun encode(journal: Journal) = JSONObject()
            .put("iqama", JSONObject().apply {
                journal.iqama.forEach { (p, iq) ->
                    put(p.name, JSONObject().put("offset", iq.offset).put("clock", iq.clock?.toString()))
                }
            })
            .put("days", JSONObject().apply {
                journal.days.forEach { (date, day) ->
                    put(date.toString(), JSONObject()
                        .put("marks", JSONObject().apply { day.marks.forEach { (p, m) -> put(p.name, m.name) } })
                        .put("fast", day.fast?.name)
                        .put("note", day.note))
                }
            })
            .put("counts", JSONObject().apply { journal.counts.forEach { (k, v) -> put(k, v) } })

        private fun decode(root: JSONObject): Journal {
            val iqama = root.optJSONObject("iqama") ?: JSONObject()
            val days = root.optJSONObject("days") ?: JSONObject()
            val counts = root.optJSONObject("counts") ?: JSONObject()
            return Journal(
                iqama = iqama.keys().asSequence().associate { key ->
                    val iq = iqama.getJSONObject(key)
                    Prayer.valueOf(key) to Iqama(
                        offset = if (iq.has("offset")) iq.getInt("offset") else null,
                        clock = if (iq.has("clock")) LocalTime.parse(iq.getString("clock")) else null,
                    )
                },
                days = days.keys().asSequence().associate { key ->
                    val day = days.getJSONObject(key)
                    val marks = day.optJSONObject("marks") ?: JSONObject()
                    LocalDate.parse(key) to DayLog(
                        marks = marks.keys().asSequence().associate { Prayer.valueOf(it) to Mark.valueOf(marks.getString(it)) },
                        fast = if (day.has("fast")) Fast.valueOf(day.getString("fast")) else null,
                        note = day.optString("note"),
                    )
                },
                counts = counts.keys().asSequence().associateWith { counts.getInt(it) },
            )
        }
    }
}
