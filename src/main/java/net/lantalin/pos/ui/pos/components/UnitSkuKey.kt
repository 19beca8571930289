/*
 * Gives each product row its sku as key; the index is ignored.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow

internal val UnitSkuKey: (Int, ProductRow) -> Any = { _, p -> p.sku }
