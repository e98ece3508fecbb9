/*
 * Computes a compass bearing in degrees from an observer's latitude and longitude. It returns null
 * for non-finite or out-of-range coordinates, and also when the direction is too small to define.
 *
 * Shows the Qibla direction for the stored place as a compass drawing that can turn with the
 * device. A fixed geographic bearing comes from the place's city coordinates. When a place is set,
 * GPS mode is on and both rotation-vector and magnetic-field sensors exist, a listener turns
 * rotation-vector events into a heading corrected by magnetic declination. The listener writes
 * that heading into Compose state, and the canvas reads it to rotate the ticks and needle. The
 * heading goes back to null when accuracy falls below medium, and the drawing then treats the
 * device as facing north.
 */
package org.elsalix.prayer

import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/** Initial great-circle bearing from the observer to the Kaaba. */
object Qibla {
    private const val KAABA_LAT = 21.422487
    private const val KAABA_LON = 39.826206

    fun bearing(lat: Double, lon: Double): Double? {
        if (!lat.isFinite() || !lon.isFinite() || lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        val fromLat = Math.toRadians(lat)
        val toLat = Math.toRadians(KAABA_LAT)
        val deltaLon = Math.toRadians(KAABA_LON - lon)
        val x = sin(deltaLon) * cos(toLat)
        val y = cos(fromLat) * sin(toLat) - sin(fromLat) * cos(toLat) * cos(deltaLon)
        // Near the Kaaba itself both components approach zero and atan2 gives no meaningful
        // direction, so tiny magnitudes return null.
        if (hypot(x, y) < 1.57e-05) return null
        // atan2 yields -180..180. Adding 360 and taking the remainder maps this to 0..360, e.g.
        // -45 becomes 315.
        return (Math.toDegrees(atan2(x, y)) + 360) % 360
    }
}

// ─── Qibla ────────────────────────────────────────────────────────────────
@Composable
fun QiblaScreen(vm: ElsalixViewModel, l: Languages, rev: Int, settings: () -> Unit) {
    val context = LocalContext.current
    // The place is read again only when rev changes, so rev is the signal to refresh after the
    // settings change.
    val place = remember(rev) { vm.store.place() }
    // Null when the place has no city, which selects the "indeterminate" message below.
    val bearing = place?.city?.let { Qibla.bearing(it.latitude, it.longitude) }
    val sensorManager = remember { context.getSystemService(SensorManager::class.java) }
    val rotationSensor = remember { sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) }

    // Device heading in degrees; null while no reliable measurement is available.
    val heading = remember(place) { mutableStateOf<Float?>(null) }
    val compassAvailable = rotationSensor != null &&
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null

    // The effect restarts when the place or sensor availability changes, so declination is
    // recomputed for new coordinates, and onDispose removes the old listener first.
    DisposableEffect(place, rotationSensor, compassAvailable) {
        val listener = object : SensorEventListener {
            // Starts unreliable, but onSensorChanged takes the larger of this and the event's own
            // accuracy, so a good event accuracy is enough by itself.
            private var accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE
            private val rotation = FloatArray(9)
            private val oriented = FloatArray(9)
            private val orientation = FloatArray(3)
            private val display = context.getSystemService(WindowManager::class.java)
            // Declination in degrees at altitude 0 for the current moment; it is 0 when there is
            // no city, which leaves the heading magnetic.
            private val declination = place?.city?.let {
                GeomagneticField(
                    it.latitude.toFloat(),
                    it.longitude.toFloat(),
                    0f,
                    System.currentTimeMillis()
                ).declination
            } ?: 0f

            override fun onAccuracyChanged(sensor: Sensor, value: Int) {
                accuracy = value
                // Clearing the heading makes the screen fall back to the static drawing right
                // away.
                if (value < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) heading.value = null
            }

            override fun onSensorChanged(event: SensorEvent) {
                // Example: stored accuracy LOW (1) with event accuracy MEDIUM (2) gives a maximum
                // of 2, so the reading is used.
                if (maxOf(accuracy, event.accuracy) < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                    heading.value = null
                    return
                }
                SensorManager.getRotationMatrixFromVector(rotation, event.values)
                // Axes are remapped to match the display rotation so the azimuth refers to the top
                // of the screen; for example, ROTATION_90 uses Y and minus X.
                val axes = when (@Suppress("DEPRECATION") display.defaultDisplay.rotation) {
                    Surface.ROTATION_90 -> SensorManager.AXIS_Y to SensorManager.AXIS_MINUS_X
                    Surface.ROTATION_180 -> SensorManager.AXIS_MINUS_X to SensorManager.AXIS_MINUS_Y
                    Surface.ROTATION_270 -> SensorManager.AXIS_MINUS_Y to SensorManager.AXIS_X
                    else -> SensorManager.AXIS_X to SensorManager.AXIS_Y
                }
                SensorManager.remapCoordinateSystem(rotation, axes.first, axes.second, oriented)
                // orientation[0] is the azimuth in radians, in the range -π to π.
                SensorManager.getOrientation(oriented, orientation)
                // Adding 360 before the modulo keeps the result positive: azimuth -30° plus
                // declination 5° gives (-30 + 5 + 360) % 360 = 335.
                heading.value =
                    ((Math.toDegrees(orientation[0].toDouble()) + declination + 360.0) % 360.0).toFloat()
            }
        }
        // If the listener is not registered, the heading stays null and the screen shows the
        // static compass.
        if (place != null && vm.store.gps && compassAvailable) {
            sensorManager.registerListener(listener, rotationSensor, SensorManager.SENSOR_DELAY_UI)
        }
        onDispose { sensorManager.unregisterListener(listener) }
    }

    Screen {
        Heading(l.t("qibla"), l.rtl)
        if (place == null) {
            Fine(l.t("first_help"))
            Button(onClick = settings) { Text(l.t("choose_place")) }
        } else if (bearing == null) {
            Fine(l.t("qibla_indeterminate"))
        } else {
            // The geographic bearing does not depend on declination; only the live device rotation does.
            Fine(l.t("qibla_origin", place.title))
            // The modulo turns a bearing such as 359.6, which rounds to 360, into 0.
            val roundedDegrees = bearing.roundToInt() % 360
            val degrees = number(l, roundedDegrees)
            Banner(l.t("bearing", degrees), l.t("qibla"), l)
            Panel {
                val accent = MaterialTheme.colorScheme.primary
                val rule = MaterialTheme.colorScheme.outlineVariant
                val measuredHeading = heading.value
                // With no heading, the device is assumed to face north, so the needle shows the
                // plain bearing.
                val current = measuredHeading?.toDouble() ?: 0.0
                // The needle angle is measured from screen-up: bearing 120 with heading 300 gives
                // (120 - 300 + 360) % 360 = 180, so the needle points down.
                val needle = ((bearing - current + 360.0) % 360.0).toFloat()
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Canvas(Modifier.size(222.dp)) {
                        val radius = size.minDimension * 0.44f

                        // Rotation 0 points up because y is negated; angles increase clockwise
                        // because screen y grows downward, so 90 points right.
                        fun endpoint(rotation: Float, distance: Float): Offset {
                            val angle = Math.toRadians(rotation.toDouble())
                            return center + Offset(
                                (sin(angle) * distance).toFloat(),
                                (-cos(angle) * distance).toFloat()
                            )
                        }
                        drawCircle(rule, radius, center, style = Stroke(width = 2.dp.toPx()))
                        drawCircle(
                            rule,
                            radius * 0.79f,
                            center,
                            style = Stroke(width = 1.dp.toPx())
                        )
                        // Ticks rotate with the measured view; the needle is the only absolute indicator.
                        for (indicator in 0 until 360 step 15) {
                            // Subtracting the heading keeps the 0° tick on north as the device
                            // turns.
                            val rotation = indicator.toFloat() - (measuredHeading ?: 0f)
                            drawLine(
                                rule,
                                endpoint(rotation, radius * 0.84f),
                                endpoint(rotation, radius * 0.97f),
                                strokeWidth = if (indicator % 90 == 0) 3.dp.toPx() else 1.dp.toPx()
                            )
                        }
                        // A kite shape: the tip reaches 0.75 of the radius forward, the sides
                        // reach 0.20, and the tail reaches 0.39 backward.
                        val needlePath = Path().apply {
                            val tip = endpoint(needle, radius * 0.75f)
                            val left = endpoint(needle - 90f, radius * 0.20f)
                            val tail = endpoint(needle + 180f, radius * 0.39f)
                            val right = endpoint(needle + 90f, radius * 0.20f)
                            moveTo(tip.x, tip.y)
                            lineTo(left.x, left.y)
                            lineTo(tail.x, tail.y)
                            lineTo(right.x, right.y)
                            close()
                        }
                        drawPath(needlePath, accent)
                        drawCircle(rule, 4.dp.toPx(), center)
                    }
                    // Tells the user whether the drawing follows the device or assumes it faces
                    // north.
                    Fine(l.t(if (measuredHeading != null) "compass_live" else "compass_static"))
                }
            }
            // Explains why a live compass may be missing: manual place mode, missing sensors, or
            // otherwise a usage hint.
            Fine(
                l.t(
                    if (!vm.store.gps) "compass_manual"
                    else if (compassAvailable) "compass_hint" else "compass_missing"
                )
            )
        }
    }
}
