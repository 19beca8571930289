/*
 * Defines the closed set of places a home-screen menu tap can lead to: one stateless singleton per
 * destination, grouped under the section comments, plus a Soon case that carries only a title.
 * Because the interface is sealed, a when over MenuTarget with no else branch must list every
 * case, so adding a member makes such code fail to compile until it handles the new target.
 */
package net.lantalin.pos.ui.home

/**
 * Target hasil klik menu di Beranda.
 */
sealed interface MenuTarget {
    // Penjualan
    data object Pos : MenuTarget
    /**
     * Data objects have a single instance, so == and is checks agree, and toString gives just the
     * object name.
     */
    data object TxHistory : MenuTarget
    data object Vouchers : MenuTarget

    // Stok
    data object AddProduct : MenuTarget
    data object ProductList : MenuTarget
    data object StockProducts : MenuTarget
    data object Categories : MenuTarget
    data object Units : MenuTarget
    data object LowStock : MenuTarget
    /**
     * StockOpname and the later OpnameHistory are separate targets in different groups, so routing
     * them to the same screen takes two branches.
     */
    data object StockOpname : MenuTarget
    data object PrintBarcode : MenuTarget

    // Keuangan
    data object Purchases : MenuTarget
    data object Suppliers : MenuTarget
    data object Returns : MenuTarget
    data object OpnameHistory : MenuTarget
    data object CloseRegister : MenuTarget
    data object CashHistory : MenuTarget
    data object PaymentMethods : MenuTarget

    // Pelanggan
    data object CustomerList : MenuTarget
    data object CustomerGroups : MenuTarget
    data object Receivables : MenuTarget
    data object Loyalty : MenuTarget

    // Promo
    data object PromoBxgy : MenuTarget
    data object PromoQty : MenuTarget
    data object PromoTiered : MenuTarget
    data object PromoDirect : MenuTarget
    data object PromoTebus : MenuTarget

    // Printer
    data object Printer : MenuTarget
    data object PrintSettings : MenuTarget

    // Laporan
    data object Dashboard : MenuTarget
    data object TopProducts : MenuTarget
    data object TopCustomers : MenuTarget
    data object CashDrawer : MenuTarget
    data object StockValueReport : MenuTarget
    data object StockCard : MenuTarget
    data object SalesDevice : MenuTarget
    data object SalesCashier : MenuTarget
    data object SalesCategory : MenuTarget
    data object SalesChart : MenuTarget
    data object CustomerDebtReport : MenuTarget
    data object SaldoReport : MenuTarget
    data object PointReport : MenuTarget
    data object VoucherReport : MenuTarget
    data object SupplierDebtReport : MenuTarget
    data object GrossProfit : MenuTarget
    data object NetProfitReport : MenuTarget

    // Pengaturan
    data object StoreProfile : MenuTarget
    data object Accounts : MenuTarget
    data object Users : MenuTarget
    data object MultiKasir : MenuTarget
    data object Backup : MenuTarget
    data object Settings : MenuTarget
    data object License : MenuTarget
    /**
     * Unlike these objects, Soon is a data class: two instances are equal whenever their titles
     * match, so it cannot tell apart menus that share a title.
     */
    data object ImportProducts : MenuTarget

    // Bantuan
    data object Support : MenuTarget

    // Menu yang belum tersedia, dikenali dari judulnya.
    data class Soon(val title: String) : MenuTarget
}
