package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductVariantEntity

/** Pilih varian → onPick. */
internal fun VariantPickAction(onPick: (ProductVariantEntity) -> Unit, v: ProductVariantEntity): () -> Unit =
    { onPick(v) }
