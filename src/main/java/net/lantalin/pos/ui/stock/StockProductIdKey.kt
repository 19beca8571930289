/*
 * Supplies a stock row's id as its list item key.
 */
package net.lantalin.pos.ui.stock

import net.lantalin.pos.data.db.StockProductRow

private object StockProductIdKey : (StockProductRow) -> Any? {

    override fun invoke(it: StockProductRow): Any? = it.id
}
