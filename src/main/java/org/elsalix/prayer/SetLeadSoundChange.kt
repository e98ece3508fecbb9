/*
 * Saves the lead sound flag to preferences; apply writes it asynchronously.
 */
package org.elsalix.prayer

internal class SetLeadSoundChange(private val sound: Boolean) : (Store) -> Unit {
    override fun invoke(store: Store) {
        store.prefs.edit().putBoolean("lead_sound", sound).apply()
    }
}
