/*
 * All three tier fields are mutable strings; no parsing happens here.
 */
package net.lantalin.pos.ui.promo

internal data class QtyTierUi(var from: String, var until: String, var potongan: String)
