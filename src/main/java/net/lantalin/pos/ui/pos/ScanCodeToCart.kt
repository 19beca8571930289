/*
 * Forwards each scanned code string to the view model's scan-to-cart action.
 */
package net.lantalin.pos.ui.pos

internal class ScanCodeToCart(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        vm.scanToCart(code)
    }
}
