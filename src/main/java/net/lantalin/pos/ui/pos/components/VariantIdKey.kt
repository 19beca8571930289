package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductVariantEntity

// Key per varian: id.
internal val VariantIdKey: (ProductVariantEntity) -> Any = { v -> v.id }
