/*
 * Function object that writes edited text straight into the variant row's name.
 */
package net.lantalin.pos.ui.product

internal class VariantNameSetter(
    private val variant: VariantRow,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        variant.name = it
    }
}
