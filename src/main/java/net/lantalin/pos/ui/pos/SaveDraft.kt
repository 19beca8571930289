/*
 * Callback with no arguments that delegates straight to the view model's saveDraft.
 */
package net.lantalin.pos.ui.pos

class SaveDraft(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.saveDraft()
    }
}
