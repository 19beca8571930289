/*
 * Callback with no arguments that calls closeSheet on the stored view model each time.
 */
package net.lantalin.pos.ui.pos

class CloseVariantSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.closeSheet()
    }
}
