/*
 * Saves the iqama edits for this prayer through the view model, then closes the editor.
 */
package org.elsalix.prayer

class IqamaEditSaveAction(
    private val vm: ElsalixViewModel,
    private val close: () -> Unit,
    private val p: Prayer
) : () -> Unit {
    override fun invoke() {
        vm.write(IqamaWriteAction(p))
        close()
    }
}
