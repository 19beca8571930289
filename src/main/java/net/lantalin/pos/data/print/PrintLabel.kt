package net.lantalin.pos.data.print

/** Satu item yang akan dicetak label barang-nya. */
data class PrintLabel(val sku: String, val name: String, val price: Long, val copies: Int)
