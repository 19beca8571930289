/*
 * Serializes one stock-opname line to JSON, mapping systemStok to last_stok and countedStok to
 * new_stok.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.StockOpnameItemEntity

internal val OpnameItemJson: (StockOpnameItemEntity) -> String =
    { """{"product_id":"${it.productId}","sku":"${it.sku}","last_stok":${it.systemStok},"new_stok":${it.countedStok},"price":${it.price}}""" }
