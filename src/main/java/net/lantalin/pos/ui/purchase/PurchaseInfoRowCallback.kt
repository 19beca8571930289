/*
 * Stores the given row in the shared infoRow state, replacing any earlier one; it never sets null.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.ProductRow

internal class PurchaseInfoRowCallback(
    private val infoRow: MutableState<ProductRow?>,
) : Function1<ProductRow, Unit> {
    override fun invoke(it: ProductRow) {
        infoRow.value = it
    }
}
