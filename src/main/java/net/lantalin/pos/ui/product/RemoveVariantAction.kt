/*
 * Deletes the variant at the index fixed at construction. Later rows shift down: removing index 1
 * of three moves the old row 2 to index 1.
 */
package net.lantalin.pos.ui.product

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class RemoveVariantAction(
    private val variants: SnapshotStateList<VariantRow>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        variants.removeAt(index)
    }
}
