/*
 * Zero-argument action that opens the product search sheet on the view model.
 */
package net.lantalin.pos.ui.pos

/** Pencarian produk. */
internal class OpenSearchSheet(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
        vm.openSheet(PosSheet.SEARCH)
    }
}
