/*
 * Yields a row's unit, falling back to "PCS" when blank.
 */
package net.lantalin.pos.ui.product

import net.lantalin.pos.data.io.ExcelProducts

object ExcelUnitOrDefault : (ExcelProducts.Row) -> CharSequence {
    override fun invoke(it: ExcelProducts.Row) = it.unit.ifBlank { "PCS" }
}
