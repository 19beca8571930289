/*
 * Pairs an item's system quantity and physically counted quantity with its base unit and unit
 * list.
 */
package net.lantalin.pos.ui.stock

import net.lantalin.pos.data.db.StockUnitRow

internal data class OpnameReviewRow(
    val name: String,
    val systemQty: Double,
    val physicalQty: Double,
    val baseUnit: String,
    val units: List<StockUnitRow>,
)
