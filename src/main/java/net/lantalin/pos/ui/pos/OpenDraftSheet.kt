/*
 * Action that opens the draft sheet on the view model.
 */
package net.lantalin.pos.ui.pos

internal class OpenDraftSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.DRAFT)
            }
}
