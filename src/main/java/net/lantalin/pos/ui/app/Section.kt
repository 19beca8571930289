/*
 * Every destination the Ready router in MainActivity can show. Plain screens are objects; forms
 * and lists that need an id, a flag or a title carry it as data.
 */
package net.lantalin.pos.ui.app

sealed interface Section {
    data object Home : Section
    data object Pos : Section
    data object Users : Section

    // Produk & stok
    data object Products : Section
    /** id null = produk baru; fromList: keluar kembali ke daftar produk, bukan ke Home. */
    data class ProductForm(val id: String?, val fromList: Boolean) : Section
    data object ImportProducts : Section
    data object Categories : Section
    data object Units : Section
    data object PrintBarcode : Section
    data object StockProducts : Section
    data object StockOpname : Section
    data object StockCard : Section
    data object OpnameHistory : Section
    data object LowStock : Section

    // Promo
    data object PromoDirect : Section
    data class PromoDirectForm(val id: String?) : Section
    data class PromoQty(val title: String, val bertingkat: Boolean) : Section
    data class PromoQtyForm(val id: String?, val bertingkat: Boolean) : Section
    data object PromoBxgy : Section
    data class PromoBxgyForm(val id: String?) : Section
    data object PromoTebus : Section
    data class PromoTebusForm(val id: String?) : Section
    data object Loyalty : Section
    data object Vouchers : Section

    // Pelanggan, supplier, pembelian, retur
    data object Customers : Section
    data object CustomerGroups : Section
    data object Receivables : Section
    data object Suppliers : Section
    data object Purchases : Section
    data object PurchaseForm : Section
    data object Returns : Section
    data object ReturForm : Section

    // Laporan
    data object Dashboard : Section
    data object SalesChart : Section
    data object TxHistory : Section
    data object TopProducts : Section
    data object GrossProfit : Section
    data object SalesCategory : Section
    data object TopCustomers : Section
    data object SalesCashier : Section
    data object SalesDevice : Section
    data object VoucherReport : Section
    data object PointReport : Section
    data object SaldoReport : Section
    data object CustomerDebtReport : Section
    data object SupplierDebtReport : Section
    data object StockValueReport : Section
    data object NetProfitReport : Section

    // Kas
    data object CloseRegister : Section
    data object CashDrawer : Section
    data object CashHistory : Section
    data object Accounts : Section
    data object PaymentMethods : Section

    // Akun & pengaturan
    data object Settings : Section
    data object StoreProfile : Section
    data object Printer : Section
    data object PrintSettings : Section
    data object Backup : Section
    data object MultiKasir : Section
    data object License : Section

    /** Menu yang belum tersedia ("segera hadir"), dengan judul item menunya. */
    data class Placeholder(val title: String) : Section
}
