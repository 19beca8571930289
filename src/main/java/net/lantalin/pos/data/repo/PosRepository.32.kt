/*
 * Declares plain value types nested in a repository built on AppDatabase; the shown code gives
 * them only data-class behavior such as equality and copy.
 */
package net.lantalin.pos.data.repo

// Nested value types for tax settings, tebus details, unit conversion lines and variant drafts.
class PosRepository(private val db: AppDatabase) {
    /**
     * sku may be null, and groupPrices defaults to an empty map when none are given.
     */
    data class UnitLine(
        val sku: String?, val unit: String,
        val isi: Double, val price: Long, val cost: Long,
        val groupPrices: Map<String, Long> = emptyMap()
    )

    /**
     * priceDelta defaults to zero when omitted.
     */
    data class VariantDraft(val name: String, val priceDelta: Long = 0L)

    // Setting Pajak
    data class TaxConfig(val enabled: Boolean, val percent: Double, val type: String)

    /**
     * Only end may be null, not start; maxQty is a Double, so fractional limits fit.
     */
    data class TebusDetail(
        val id: String, val name: String,
        val start: String, val end: String?,
        val status: Int,
        val teamIds: List<String>,
        val triggers: List<DiscountItemDraft>,
        val tebusSku: String, val tebusName: String, val tebusUnit: String,
        val tebusPrice: Long, val maxQty: Double
    )
}
