/*
 * Callback that takes a ProductVariantEntity and forwards it unchanged to the view model's
 * chooseVariant.
 */
package net.lantalin.pos.ui.pos

class ChooseVariant(private val vm: PosViewModel) : (net.lantalin.pos.data.db.ProductVariantEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.ProductVariantEntity) {
        vm.chooseVariant(it)
    }
}
