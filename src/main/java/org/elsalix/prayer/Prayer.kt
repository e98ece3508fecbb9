/*
 * Prayer times, each carrying a fixed Arabic label.
 */
package org.elsalix.prayer

enum class Prayer(val label: String) {
    FAJR("الفجر"),
    SUNRISE("الشروق"),
    DHUHR("الظهر"),
    ASR("العصر"),
    MAGHRIB("المغرب"),
    ISHA("العشاء")
}
