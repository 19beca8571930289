/*
 * Serializes one purchase line to JSON with sku, qty, cost and total.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.PurchaseItemEntity

internal val PurchaseItemJson: (PurchaseItemEntity) -> String =
    { """{"sku":"${it.sku}","qty":${it.qty},"cost":${it.cost},"total":${it.total}}""" }
