package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt

/** Teks per baris: stok produk. */
internal val UnitStokText: (ProductRow) -> String = { p -> "stok " + Fmt.qty(p.qty) }
