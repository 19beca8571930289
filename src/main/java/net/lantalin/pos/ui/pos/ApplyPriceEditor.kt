/*
 * Callback that takes a Long and passes it unchanged to applyPriceEditor.
 */
package net.lantalin.pos.ui.pos

class ApplyPriceEditor(private val vm: PosViewModel) : (Long) -> Unit {
    override fun invoke(l: Long) {
        vm.applyPriceEditor(l)
    }
}
