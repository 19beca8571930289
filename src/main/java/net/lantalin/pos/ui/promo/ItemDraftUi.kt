/*
 * Item fields are fixed except diskon, a var included in equality.
 */
package net.lantalin.pos.ui.promo

internal data class ItemDraftUi(
    val sku: String, val name: String, val unit: String, val price: Long, var diskon: String,
)
