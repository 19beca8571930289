/*
 * Appends a blank variant, with an empty name and an empty price delta, to the end of the list.
 * The indices of existing rows stay the same.
 */
package net.lantalin.pos.ui.product

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class AddVariantAction(
    private val variants: SnapshotStateList<VariantRow>,
) : Function0<Unit> {
    override fun invoke() {
        variants.add(VariantRow(name = "", priceDelta = ""))
    }
}
