/*
 * Callback with no arguments that calls openSheet with the fixed value PosSheet.DRAFT.
 */
package net.lantalin.pos.ui.pos

class OpenDraftSheetFromCartSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.openSheet(PosSheet.DRAFT)
    }
}
