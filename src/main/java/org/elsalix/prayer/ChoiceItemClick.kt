/*
 * Passes the stored id to choose and then runs close, always in that order.
 */
package org.elsalix.prayer

internal class ChoiceItemClick(
    private val choose: (String) -> Unit,
    private val id: String,
    private val close: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        choose(id)
        close()
    }
}
