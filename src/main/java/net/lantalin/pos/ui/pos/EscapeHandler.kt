/*
 * Closes one layer per Escape press in a fixed order: the receipt first, then any open sheet, then
 * the help overlay. It returns false when none of these is showing.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.runtime.MutableState

internal class EscapeHandler(private val vm: PosViewModel, private val showHelp: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean {
            val s = vm.state.value
            return when {
                s.receipt != null -> { vm.dismissReceipt(); true }
                s.sheet != PosSheet.NONE -> { vm.closeSheet(); true }
                showHelp.value -> { showHelp.value = false; true }
                else -> false
            }
        }
}
