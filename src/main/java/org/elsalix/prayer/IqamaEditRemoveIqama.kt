/*
 * Returns a copy of the journal with prayer p's iqama entry removed, or with the map unchanged if
 * p has no entry.
 */
package org.elsalix.prayer

internal class IqamaEditRemoveIqama(
    private val p: Prayer,
) : (Journal) -> Journal {
    override fun invoke(journal: Journal): Journal = journal.copy(iqama = journal.iqama - p)
}
