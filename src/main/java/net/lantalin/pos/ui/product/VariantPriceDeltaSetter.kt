/*
 * Function object that stores the edited price-delta string on the variant row as given.
 */
package net.lantalin.pos.ui.product

internal class VariantPriceDeltaSetter(
    private val variant: VariantRow,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        variant.priceDelta = it
    }
}
