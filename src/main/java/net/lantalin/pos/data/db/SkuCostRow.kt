/*
 * Query result pairing a product code with its cost value.
 */
package net.lantalin.pos.data.db

data class SkuCostRow(
    val sku: String,
    val cost: Long,
)
