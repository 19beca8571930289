package net.lantalin.pos.ui.pos.components

/** Promo tebus murah. */
data class TebusOffer(
    val id: String,
    val productName: String,
    val unit: String,
    val price: Long
)
