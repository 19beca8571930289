/*
 * Binds one product row to the info callback, so a no-argument call passes that row to onInfo.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal class ProductSearchInfo (
    private val onInfo: (ProductRow) -> Unit,
    private val row: ProductRow,
) : () -> Unit {
    override fun invoke() {
        onInfo(row)
    }
}
