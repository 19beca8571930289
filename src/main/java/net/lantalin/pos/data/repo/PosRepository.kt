/*
 * Gives the app one access point to its local database, with an optional remote gateway for live
 * server calls. It takes each data-access object from the database once and keeps them in fields.
 * Print styles and store-profile values are stored as string settings: they are encoded on save
 * and decoded with defaults on read. Customer balances are refreshed from the server only when a
 * gateway is set and reports online.
 */
package net.lantalin.pos.data.repo

import kotlin.collections.listOf
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.sync.SyncStore

class PosRepository(private val db: PosDatabase) {

    /**
     * Server operations used when online; a remote failure surfaces as an exception from the
     * suspend calls.
     */
    interface RemoteGate {
        val isOnline: Boolean
        fun kick()
        suspend fun fetchOrder(invoiceNo: String)
        /** Status pelanggan langsung dari server. */
        suspend fun customerStatus(customerId: String): net.lantalin.pos.sync.RemoteCustomer
        /** Terapkan baris ledger di server. */
        suspend fun applyLedger(rows: List<LedgerEntity>)
    }

    /**
     * Null means no server connection is wired in, so remote-backed methods fall back to local or
     * null results. It is volatile so a gateway set on one thread is seen by others.
     */
    @Volatile var remote: RemoteGate? = null
    private val catalog = db.catalogDao()
    private val customers = db.customerDao()
    private val carts = db.cartDao()
    private val sales = db.salesDao()
    private val settings = db.settingDao()
    private val session = db.sessionDao()
    private val productDao = db.productDao()
    private val stockDao = db.stockDao()
    private val discountDao = db.discountDao()
    private val supplierDao = db.supplierDao()
    private val purchaseDao = db.purchaseDao()
    private val receivableDao = db.receivableDao()
    private val returnDao = db.returnDao()
    private val ledger = db.ledgerDao()
    val syncStore by lazy { SyncStore(db) }
    val DEFAULT_LICENSE_SERVER = "https://pos-license.example"
    private val defaultCashCatOut = listOf(
        "Belanja Operasional", "Gaji/Upah", "Transport",
        "Listrik/Air/Internet", "Sewa", "Setor ke Bank", "Prive Pemilik", "Lainnya")
    private val defaultCashCatIn = listOf("Modal Tambahan", "Pendapatan Lain", "Terima dari Bank", "Lainnya")

    /**
     * Writes only when the code is non-blank and differs from the stored one, so repeated calls
     * with the same code cause no write.
     */
    suspend fun setDeviceCode(code: String) {
        val cur = device()
        if (code.isNotBlank() && cur.code != code) settings.putDevice(cur.copy(code = code))
    }

    /** Sinkronkan poin/saldo pelanggan dari server; hasilnya utang, null bila offline atau gagal. */
    suspend fun liveCustomer(customerId: String): Long? {
        val r = remote ?: return null
        // The walk-in customer "umum" is never looked up remotely.
        if (!r.isOnline || customerId == "umum") return null
        // Points and saldo are saved locally with the current time before the debt is returned.
        // Any exception, including one from the local write, yields null.
        return try {
            val rc = r.customerStatus(customerId)
            customers.setBalances(customerId, rc.points, rc.saldo, Fmt.now())
            rc.debt
        } catch (e: Exception) { null }
    }

    // === Pengaturan Cetak (gaya teks per bagian) ===
    private fun encStyle(t: net.lantalin.pos.data.print.ReceiptDoc.TextStyle) = "${t.scale},${if (t.bold) 1 else 0}"
    /**
     * Decodes "scale,bold" pairs separated by ";" in the section order used by savePrintStyle. For
     * example, "2,1;5,0" gives a bold name at scale 2 and an address at scale 3, since 5 is
     * clamped to 1..3. The other sections keep their defaults.
     */
    suspend fun printStyle(): net.lantalin.pos.data.print.ReceiptDoc.PrintStyle {
        val raw = setting("print-style", "")
        val d = net.lantalin.pos.data.print.ReceiptDoc.PrintStyle()
        if (raw.isBlank()) return d
        return try {
            val p = raw.split(";")
            fun at(i: Int, def: net.lantalin.pos.data.print.ReceiptDoc.TextStyle): net.lantalin.pos.data.print.ReceiptDoc.TextStyle {
                val s = p.getOrNull(i) ?: return def
                val a = s.split(",")
                return net.lantalin.pos.data.print.ReceiptDoc.TextStyle(
                    (a.getOrNull(0)?.toIntOrNull() ?: def.scale).coerceIn(1, 3), a.getOrNull(1) == "1")
            }
            net.lantalin.pos.data.print.ReceiptDoc.PrintStyle(
                at(0, d.name), at(1, d.address), at(2, d.phone), at(3, d.info),
                at(4, d.product), at(5, d.total), at(6, d.footer))
        } catch (e: Exception) { d }
    }
    suspend fun savePrintStyle(s: net.lantalin.pos.data.print.ReceiptDoc.PrintStyle) {
        // This order must match the indices in printStyle, or sections would swap styles on
        // reload.
        putSetting("print-style", listOf(s.name, s.address, s.phone, s.info, s.product, s.total, s.footer).joinToString(";") { encStyle(it) })
    }

    /** Profil toko untuk kop struk (nama+alamat+telepon+footer+kode). */
    suspend fun storeProfile(): StoreProfile {
        val name = storeName()
        val addr = setting("store-address", "")
        val phone = setting("store-phone", "")
        val footer = setting("receipt-footer", "Terima kasih")
        val code = setting("receipt-footer-code", "qr")
        return StoreProfile(name, addr, phone, footer, code)
    }

}
