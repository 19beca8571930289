/*
 * Declares the value types for loyalty settings, buy-X-get-Y and direct-discount promos, batch
 * import results and discount item rows, nested inside PosRepository, plus the string keys for
 * stored settings. Data classes give each type value-based equality and copy().
 */
package net.lantalin.pos.data.repo

class PosRepository {

    /**
     * The two fields share their names with the LOYALTY_ENABLED and LOYALTY_EARN_PER keys below.
     */
    data class LoyaltyConfig(
        val enabled: Boolean,
        val earnPer: Long,
    )

    /**
     * Pairs a trigger product and its buyQty with a reward product and its getQty. Quantities are
     * Double, so fractional amounts fit. Dates are plain strings, and only end may be null.
     */
    data class BxgyDetail(
        val id: String,
        val name: String,
        val start: String,
        val end: String?,
        val status: Int,
        val teamIds: List<String>,
        val triggerSku: String,
        val triggerName: String,
        val triggerUnit: String,
        val buyQty: Double,
        val getQty: Double,
        val rewardSku: String,
        val rewardName: String,
        val rewardUnit: String,
    )

    /** Detail promo diskon langsung beserta daftar item dan tim yang berlaku. */
    data class DirectDiscountDetail(
        val id: String,
        val name: String,
        val start: String,
        val end: String?,
        val status: Int,
        val teamIds: List<String>,
        val items: List<DiscountItemDraft>,
    )

    /** Hasil impor batch: jumlah total, berhasil, gagal, dan daftar galat. */
    data class ImportResult(
        val total: Int,
        val success: Int,
        val failed: Int,
        val errors: List<String>,
    )

    /** Draf baris item promo langsung — harga + diskon per produk. */
    data class DiscountItemDraft(
        val sku: String,
        val name: String,
        val unit: String,
        val price: Long,
        val diskon: Long,
    )

    /** Kunci setting. */
    object Keys {
        /**
         * The values are the literal key strings, so changing one makes lookups use a key
         * different from any saved under the old string.
         */
        const val STORE_NAME = "store-name"
        const val STORE_ADDRESS = "store-address"
        const val STORE_PHONE = "store-phone"
        const val MODE = "jenis-usaha"
        const val RECEIPT_FOOTER = "receipt-footer"
        const val SETUP_DONE = "setup-done"
        const val BASE_SEEDED = "base-seeded"
        const val CASH_CAT_IN = "cash-cat-in"
        const val CASH_CAT_OUT = "cash-cat-out"
        const val CASH_DEPOSIT_ACCOUNT = "cash-deposit-account"
        const val OWNER_WA = "owner-wa"
        const val OWNER_WA_AUTO = "owner-wa-auto"
        const val LICENSE_TOKEN = "license-token"
        const val LICENSE_SERVER = "license-server"
        const val PRINTER_NAME = "printer-name"
        const val PRINTER_MAC = "printer-mac"
        const val PRINTER_PAPER = "printer-paper"
        const val PRINT_STYLE = "print-style"
        const val RECEIPT_FOOTER_CODE = "receipt-footer-code"
        const val TAX_PERCENT = "ppn-persen"
        const val TAX_TYPE = "ppn-tipe"
        const val DISPLAY_MODE = "tampilan-penjualan"
        /**
         * Invoice and purchase each have a sequence key paired with a date key.
         */
        const val INVOICE_SEQ = "invoice-seq"
        const val INVOICE_DATE = "invoice-date"
        const val PURCHASE_SEQ = "purchase-seq"
        const val PURCHASE_DATE = "purchase-date"
        const val LOYALTY_ENABLED = "loyalty-enabled"
        const val LOYALTY_EARN_PER = "loyalty-earn-per"
    }
}
