/*
 * Saves the lead vibrate flag to preferences; apply writes it asynchronously.
 */
package org.elsalix.prayer

internal class SetLeadVibrateChange(private val vibrate: Boolean) : (Store) -> Unit {
    override fun invoke(store: Store) {
        store.prefs.edit().putBoolean("lead_vibrate", vibrate).apply()
    }
}
