/*
 * Holds everything the POS screen shows as one immutable data class, so each change is made by
 * copying with new field values. The cart is kept in two lists: rawLines drives Tebus eligibility
 * and lines drives the counts. Totals start as Pricing.compute of an empty list. The getters at
 * the end are worked out again from the stored fields on every access and are never cached, so
 * they always match the current copy.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.data.db.TableEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Pricing

/**
 * Whole POS screen state in one object.
 */
data class PosUiState(
    val loading: Boolean = true,
    val mode: String = "retail",           // "retail" | "resto"
    val displayMode: String = "list",      // list | grid | katalog
    val customerId: String? = null,
    val customerName: String = "Umum",
    val existingDebt: Long = 0,
    val customerSaldo: Long = 0,    // current wallet balance
    val customerPoints: Long = 0,   // current poin reward balance
    val teamId: String = "umum",
    val teamName: String = "Umum",
    val teams: List<TeamEntity> = emptyList(),
    val rawLines: List<CartLineEntity> = emptyList(),
    val lines: List<CartLineEntity> = emptyList(),
    val totals: Pricing.Totals = Pricing.compute(emptyList()),
    val qtyPromos: List<PosRepository.ActiveQtyPromo> = emptyList(),
    val bxgyPromos: List<PosRepository.ActiveBxgy> = emptyList(),
    val tebusOffers: List<PosRepository.ActiveTebus> = emptyList(),
    val tebusPicks: List<CartLineEntity> = emptyList(),
    val taxPercent: Double = 0.0,      // default pajak %
    val taxType: String? = null,
    val sheet: PosSheet = PosSheet.NONE,
    val keyword: String = "",
    val results: List<ProductRow> = emptyList(),
    val searching: Boolean = false,
    val customerKeyword: String = "",
    val customers: List<CustomerEntity> = emptyList(),
    // Touch-POS menu
    val categories: List<String> = emptyList(),
    val selectedCategory: String = "Semua",
    val menu: List<ProductRow> = emptyList(),
    val menuLimit: Int = 300,
    val unitsByProduct: Map<String, List<StockUnitRow>> = emptyMap(),
    // Resto: meja + tipe order
    val tables: List<TableEntity> = emptyList(),
    val orderType: String? = null,
    val tableId: String? = null,
    val guestName: String = "",
    val drafts: List<DraftEntity> = emptyList(),
    val unitOptions: List<ProductRow> = emptyList(),
    val unitTarget: CartLineEntity? = null,
    /** Line whose Qty is being edited. null = none. */
    val qtyTarget: CartLineEntity? = null,
    /** Line whose Harga Satuan is being edited. */
    val priceTarget: CartLineEntity? = null,
    val focusSku: String? = null,
    /** Product whose variant picker is open. */
    val variantTarget: ProductRow? = null,
    val variantOptions: List<ProductVariantEntity> = emptyList(),
    /** Pembayaran non-tunai + voucher redemption. */
    val nonCashMethods: List<PaymentMethodEntity> = emptyList(),
    val vouchers: List<VoucherEntity> = emptyList(),
    val voucherTotal: Long = 0,
    val voucherLabel: String? = null,
    val voucherId: String? = null,
    val pendingOutbox: Int = 0,
    /** Omzet store hari ini. */
    val todayTotal: Long = 0,
    val store: PosRepository.StoreProfile? = null,
    val receipt: Receipt? = null,
    val message: String? = null,
    val showOrderTab: Boolean = false,
) {
    // Adds up the fractional qty of every line and then truncates toward zero, so quantities of
    // 1.5 and 0.25 (sum 1.75) report 1 item.
    val itemCount: Int get() = lines.sumOf { it.qty }.toInt()
    // Counts cart entries, not units: two lines of qty 3 give lineCount 2 but itemCount 6.
    val lineCount: Int get() = lines.size
    // Only the exact string "resto" turns this on, so any other mode value is treated as retail.
    val isResto: Boolean get() = mode == "resto"
    // The value "list", and any value that is not recognised, leaves both isGrid and isCatalog
    // false.
    val isGrid: Boolean get() = displayMode == "grid"
    val isCatalog: Boolean get() = displayMode == "katalog"

    /** Keranjang ∩ pemicu Tebus → ada yang tinggal diaktifkan (belum penuh qty-max). */
    val eligibleTebus: List<PosRepository.ActiveTebus> get() {
        // Turns the SKUs in rawLines into a set so each trigger check is one lookup, and repeated
        // SKUs collapse into one entry.
        val inCart = rawLines.map { it.sku }.toSet()
        // Keeps an offer when any of its trigger SKUs is in the cart and the quantity already
        // picked is below maxQty. The picked quantity comes from the pick whose id is "tebus:"
        // plus the offer id, and counts as 0 when there is no such pick. With maxQty 2, a pick of
        // qty 2 drops the offer and a pick of qty 1 keeps it.
        return tebusOffers.filter { t ->
            t.triggerSkus.any(inCart::contains) &&
                (tebusPicks.firstOrNull { it.id == "tebus:${t.id}" }?.qty ?: 0.0) < t.maxQty
        }
    }
}
