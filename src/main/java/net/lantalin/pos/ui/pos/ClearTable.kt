/*
 * Callback with no arguments that calls selectTable with null instead of a table string.
 */
package net.lantalin.pos.ui.pos

class ClearTable(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.selectTable(null)
    }
}
