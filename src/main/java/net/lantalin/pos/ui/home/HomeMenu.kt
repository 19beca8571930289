/*
 * Declares the store's home menu as fixed data: four quick actions, grouped management sections,
 * grouped report sections and account items, each pairing a label and icon with a MenuTarget. The
 * lists are immutable values built once, when the object is first used, and nothing is removed
 * from them ahead of time. Callers decide what to show by passing each item through visible with
 * the current user's owner flag and the device's client flag. One target can appear in several
 * lists; AddProduct and StockOpname, for instance, are in both quickActions and manageSections.
 */
package net.lantalin.pos.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AssignmentReturn
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Discount
import androidx.compose.material.icons.filled.Diversity3
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Loyalty
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Stairs
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.Warning

/** Sumber menu toko — difilter berdasar peran lewat [visible]. */
object HomeMenu {

    /**
     * PromoDirect appears only here and in none of the sections, so removing it from this list
     * removes its only entry point on the home menu. On a client device, Pos is the only one of
     * these four targets in clientAllowed, so it is the only quick action that passes the client
     * check in visible.
     */
    val quickActions: List<MenuItem> = listOf(
        MenuItem("Penjualan", Icons.Filled.PointOfSale, MenuTarget.Pos),
        MenuItem("Tambah Produk", Icons.Filled.ShoppingBag, MenuTarget.AddProduct),
        MenuItem("Stock Opname", Icons.Filled.Checklist, MenuTarget.StockOpname),
        MenuItem("Diskon", Icons.Filled.Discount, MenuTarget.PromoDirect),
    )

    /**
     * Sections and their items keep their declared order. On a client device only CustomerList,
     * Returns, PrintBarcode, LowStock, CashDrawer and CashHistory pass the client check. A caller
     * that filters item by item can therefore end up with sections in which every item is hidden,
     * such as Promosi and Pembelian, and must decide whether to show such empty sections.
     */
    val manageSections: List<MenuSection> = listOf(
        MenuSection(
            "Produk",
            listOf(
                MenuItem("Daftar Produk", Icons.Filled.Inventory2, MenuTarget.ProductList),
                MenuItem("Tambah Produk", Icons.Filled.ShoppingBag, MenuTarget.AddProduct),
                MenuItem("Impor Produk (Excel)", Icons.Filled.UploadFile, MenuTarget.ImportProducts),
                MenuItem("Kategori", Icons.Filled.Category, MenuTarget.Categories),
                MenuItem("Satuan", Icons.Filled.Straighten, MenuTarget.Units),
                MenuItem("Cetak Barcode", Icons.Filled.QrCode2, MenuTarget.PrintBarcode),
            ),
        ),
        MenuSection(
            "Stok",
            listOf(
                MenuItem("Stok Produk", Icons.Filled.Inventory, MenuTarget.StockProducts),
                MenuItem("Stok Produk Menipis", Icons.Filled.Warning, MenuTarget.LowStock),
                MenuItem("Stock Opname", Icons.Filled.Checklist, MenuTarget.StockOpname),
                MenuItem("Riwayat Opname", Icons.Filled.Summarize, MenuTarget.OpnameHistory),
                MenuItem("Kartu Stok", Icons.Filled.SwapVert, MenuTarget.StockCard),
            ),
        ),
        MenuSection(
            "Promosi",
            listOf(
                MenuItem("Diskon Bertingkat", Icons.Filled.Stairs, MenuTarget.PromoTiered),
                MenuItem("Diskon By Qty", Icons.Filled.Numbers, MenuTarget.PromoQty),
                MenuItem("Beli X Gratis Y", Icons.Filled.CardGiftcard, MenuTarget.PromoBxgy),
                MenuItem("Tebus Murah", Icons.Filled.Redeem, MenuTarget.PromoTebus),
                MenuItem("Voucher", Icons.Filled.ConfirmationNumber, MenuTarget.Vouchers),
                MenuItem("Loyalty Poin", Icons.Filled.Loyalty, MenuTarget.Loyalty),
            ),
        ),
        MenuSection(
            "Penjualan",
            listOf(MenuItem("Retur Penjualan", Icons.Filled.AssignmentReturn, MenuTarget.Returns)),
        ),
        MenuSection(
            "Pelanggan",
            listOf(
                MenuItem("Daftar Pelanggan", Icons.Filled.Groups, MenuTarget.CustomerList),
                MenuItem("Kelompok Pelanggan", Icons.Filled.Diversity3, MenuTarget.CustomerGroups),
                MenuItem("Pembayaran Piutang", Icons.Filled.AccountBalanceWallet, MenuTarget.Receivables),
            ),
        ),
        MenuSection(
            "Pembelian",
            listOf(
                MenuItem("Pembelian", Icons.Filled.AddShoppingCart, MenuTarget.Purchases),
                MenuItem("Supplier", Icons.Filled.LocalShipping, MenuTarget.Suppliers),
            ),
        ),
        MenuSection(
            "Keuangan",
            listOf(
                MenuItem("Akun & Saldo", Icons.Filled.AccountBalance, MenuTarget.Accounts),
                MenuItem("Kas Masuk / Keluar", Icons.Filled.Payments, MenuTarget.CashDrawer),
                MenuItem("Mutasi Kas", Icons.Filled.SwapVert, MenuTarget.CashHistory),
                MenuItem("Metode Non Tunai", Icons.Filled.QrCode2, MenuTarget.PaymentMethods),
            ),
        ),
    )

    /**
     * On a client device only TxHistory and CloseRegister are in clientAllowed. Ringkasan then
     * shows only Tutup Kasir, Rincian shows only Riwayat Transaksi, and Analitik is left with no
     * visible items.
     */
    val reportSections: List<MenuSection> = listOf(
        MenuSection(
            "Analitik",
            listOf(MenuItem("Dashboard", Icons.Filled.Dashboard, MenuTarget.Dashboard)),
        ),
        MenuSection(
            "Ringkasan",
            listOf(
                MenuItem("Grafik Penjualan", Icons.Filled.Assessment, MenuTarget.SalesChart),
                MenuItem("Laba Kotor", Icons.Filled.Savings, MenuTarget.GrossProfit),
                MenuItem("Laba Bersih", Icons.Filled.TrendingUp, MenuTarget.NetProfitReport),
                MenuItem("Nilai Persediaan", Icons.Filled.Inventory2, MenuTarget.StockValueReport),
                MenuItem("Hutang Pembeli", Icons.Filled.AccountBalanceWallet, MenuTarget.CustomerDebtReport),
                MenuItem("Hutang ke Supplier", Icons.Filled.LocalShipping, MenuTarget.SupplierDebtReport),
                MenuItem("Tutup Kasir", Icons.Filled.Summarize, MenuTarget.CloseRegister),
            ),
        ),
        MenuSection(
            "Rincian",
            listOf(
                MenuItem("Riwayat Transaksi", Icons.Filled.ReceiptLong, MenuTarget.TxHistory),
                MenuItem("Produk Terlaris", Icons.Filled.TrendingUp, MenuTarget.TopProducts),
                MenuItem("Penjualan per Kategori", Icons.Filled.Category, MenuTarget.SalesCategory),
                MenuItem("Top Pelanggan", Icons.Filled.EmojiEvents, MenuTarget.TopCustomers),
                MenuItem("Penjualan per Kasir", Icons.Filled.Badge, MenuTarget.SalesCashier),
                MenuItem("Penjualan per Perangkat", Icons.Filled.Devices, MenuTarget.SalesDevice),
                MenuItem("Pemakaian Voucher", Icons.Filled.ConfirmationNumber, MenuTarget.VoucherReport),
                MenuItem("Laporan Poin", Icons.Filled.Loyalty, MenuTarget.PointReport),
                MenuItem("Laporan Saldo", Icons.Filled.Savings, MenuTarget.SaldoReport),
            ),
        ),
    )

    /**
     * These are the only items that pass ownerOnly explicitly, so the owner check in visible
     * matters most here. Users, StoreProfile and Backup are owner-only and also missing from
     * clientAllowed, so they stay hidden on any client device, even for an owner. PrintSettings,
     * License and Settings are owner-only but are in clientAllowed, so on a client they appear
     * only when the user is an owner.
     */
    val accountItems: List<MenuItem> = listOf(
        MenuItem("Pengguna", Icons.Filled.ManageAccounts, MenuTarget.Users, ownerOnly = true),
        MenuItem("Profil Toko", Icons.Filled.Storefront, MenuTarget.StoreProfile, ownerOnly = true),
        MenuItem("Kelola Printer", Icons.Filled.Print, MenuTarget.Printer),
        MenuItem("Pengaturan Cetak", Icons.Filled.FormatSize, MenuTarget.PrintSettings, ownerOnly = true),
        MenuItem("Lisensi & Aktivasi", Icons.Filled.Badge, MenuTarget.License, ownerOnly = true),
        MenuItem("Pengaturan", Icons.Filled.Settings, MenuTarget.Settings, ownerOnly = true),
        MenuItem("Multi Kasir", Icons.Filled.Devices, MenuTarget.MultiKasir),
        MenuItem("Backup Data", Icons.Filled.Backup, MenuTarget.Backup, ownerOnly = true),
        MenuItem("Bantuan & Dukungan", Icons.Filled.SupportAgent, MenuTarget.Support),
    )

    // Target menu yang boleh dibuka saat perangkat berperan sebagai klien.
    private val clientAllowed: Set<MenuTarget> = setOf(
        MenuTarget.Pos,
        MenuTarget.CustomerList,
        MenuTarget.Returns,
        MenuTarget.PrintBarcode,
        MenuTarget.LowStock,
        MenuTarget.CashDrawer,
        MenuTarget.CashHistory,
        MenuTarget.TxHistory,
        MenuTarget.CloseRegister,
        MenuTarget.Printer,
        MenuTarget.PrintSettings,
        MenuTarget.Settings,
        MenuTarget.MultiKasir,
        MenuTarget.License,
        MenuTarget.Support,
    )

    /**
     * Menu khusus pemilik hanya tampil untuk pemilik (kecuali Multi Kasir bagi klien);
     * klien hanya melihat target di [clientAllowed].
     */
    fun visible(item: MenuItem, isOwner: Boolean, isClient: Boolean): Boolean {
        // Owner rule: a non-owner loses any ownerOnly item, except MultiKasir on a client device.
        // Worked case: PrintSettings with isOwner=false and isClient=true gives ownerOnly true,
        // !isOwner true and exception false, so the result is false. The same item with
        // isOwner=true passes this line and goes on to the client check.
        if (item.ownerOnly && !isOwner && !(isClient && item.target == MenuTarget.MultiKasir)) return false
        // Client rule, checked separately from ownership: on a client device only targets in
        // clientAllowed survive, whoever the user is. Continuing the case above, owner plus client
        // with PrintSettings is in the set, so visible returns true. The same user with Users
        // would return false here. On a non-client device this line never rejects, so
        // clientAllowed can only narrow the menu. An item must pass both checks, and because each
        // failure returns false at once, swapping the two checks would not change any result.
        if (isClient && item.target !in clientAllowed) return false
        return true
    }
}
