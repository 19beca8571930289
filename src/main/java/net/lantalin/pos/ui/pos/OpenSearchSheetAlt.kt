/*
 * Second action opening the product search sheet, same as OpenSearchSheet.
 */
package net.lantalin.pos.ui.pos

internal class OpenSearchSheetAlt(private val vm: PosViewModel) : () -> Unit {
    override fun invoke() {
                vm.openSheet(PosSheet.SEARCH)
            }
}
