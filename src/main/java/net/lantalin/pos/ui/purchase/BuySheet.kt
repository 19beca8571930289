package net.lantalin.pos.ui.purchase

/** Lembar bawah halaman Pembelian. */
enum class BuySheet { NONE, SEARCH, UNIT, QTY, PRICE, CHECKOUT }
