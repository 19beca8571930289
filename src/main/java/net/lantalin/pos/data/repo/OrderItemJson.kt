/*
 * Serializes one order line to JSON with sku, qty, price, diskon and total fields.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.OrderItemEntity

internal val OrderItemJson: (OrderItemEntity) -> String =
    { """{"sku":"${it.sku}","qty":${it.qty},"price":${it.price},"diskon":${it.diskon},"total":${it.total}}""" }
