/*
 * Callback that takes a Double and hands it directly to applyQtyEditor.
 */
package net.lantalin.pos.ui.pos

class ApplyQtyEditor(private val vm: PosViewModel) : (Double) -> Unit {
    override fun invoke(d: Double) {
        vm.applyQtyEditor(d)
    }
}
