/*
 * Supplies a stock row's id as its list item key.
 */
package net.lantalin.pos.ui.stock

import net.lantalin.pos.data.db.StockProductRow

internal object StockProductIdKey : (StockProductRow) -> Any {

    override fun invoke(it: StockProductRow): Any = it.id
}
