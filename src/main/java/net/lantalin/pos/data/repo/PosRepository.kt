/*
 * Gives the app one access point to its local database, with an optional remote gateway for live
 * server calls. It takes each data-access object from the database once and keeps them in fields.
 * Print styles and store-profile values are stored as string settings: they are encoded on save
 * and decoded with defaults on read. Customer balances are refreshed from the server only when a
 * gateway is set and reports online.
 */
package net.lantalin.pos.data.repo

import java.security.MessageDigest
import java.util.Locale
import kotlin.collections.listOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.AccountEntity
import net.lantalin.pos.data.db.BarcodeRow
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.db.CategoryEntity
import net.lantalin.pos.data.db.CustomerDebtRow
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.DeviceEntity
import net.lantalin.pos.data.db.DiscountEntity
import net.lantalin.pos.data.db.DiscountGroupEntity
import net.lantalin.pos.data.db.DiscountItemEntity
import net.lantalin.pos.data.db.DiscountRow
import net.lantalin.pos.data.db.DiscountSkuEntity
import net.lantalin.pos.data.db.DiscountValueEntity
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.db.ExpenseRow
import net.lantalin.pos.data.db.LedgerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.OutboxEntity
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.db.PriceGroupEntity
import net.lantalin.pos.data.db.ProductEntity
import net.lantalin.pos.data.db.ProductListRow
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.data.db.PurchaseEntity
import net.lantalin.pos.data.db.PurchaseHistoryRow
import net.lantalin.pos.data.db.PurchaseItemEntity
import net.lantalin.pos.data.db.ReceivablePaymentEntity
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.db.SettingEntity
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.data.db.StockEntity
import net.lantalin.pos.data.db.StockMovementEntity
import net.lantalin.pos.data.db.StockOpnameEntity
import net.lantalin.pos.data.db.StockOpnameItemEntity
import net.lantalin.pos.data.db.StockProductRow
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.data.db.SupplierDebtRow
import net.lantalin.pos.data.db.SupplierEntity
import net.lantalin.pos.data.db.SupplierPriceRow
import net.lantalin.pos.data.db.TableEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.db.UnitEntity
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.db.VoucherUsageRow
import net.lantalin.pos.data.io.ExcelProducts
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.sync.RemoteCustomer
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
    // Default license server, used when the "license-server" setting is blank.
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

    /*
     * Gives the app one access point for printer, receipt, tax, store-profile and license settings,
     * plus product and sale counts. Settings are strings in a key-value table: writes go through
     * putSetting, reads go through setting, and callers parse the string and use a default when it is
     * missing or unparsable.
     */
    // --------------------------- Printer / receipt ----------------------------

    suspend fun savePrinter(mac: String, name: String, paper: Int) {
        putSetting("printer-mac", mac); putSetting("printer-name", name)
        putSetting("printer-paper", paper.toString())
    }

    /** Struk footer mode: "barcode" | "qr" | "none"; anything else is stored as "qr". */
    suspend fun saveFooterCode(code: String) =
        putSetting("receipt-footer-code", when (code) { "barcode" -> "barcode"; "none" -> "none"; else -> "qr" })


    // ---------------------------------- Tax ------------------------------------

    suspend fun taxConfig(): TaxConfig {
        // A stored percent that isn't a number reads as 0.0, which leaves tax disabled; a stored
        // "11" gives enabled true and percent 11.0.
        val percent = setting("ppn-persen", "0").toDoubleOrNull() ?: 0.0
        return TaxConfig(
            enabled = percent > 0.0,
            percent = percent,
            type = setting("ppn-tipe", "inclusive")
        )
    }

    suspend fun saveTax(enabled: Boolean, percent: Double, type: String) {
        // No separate flag is stored: taxConfig derives enabled from percent > 0, so enabling with
        // 0.0 still reads back as disabled.
        putSetting("ppn-persen", if (enabled) percent.toString() else "0")
        putSetting("ppn-tipe", type)
    }

    suspend fun saveStoreProfile(name: String, address: String, phone: String, footer: String) {
        // Blank name and footer fall back to defaults, while address and phone may be stored
        // empty.
        putSetting("store-name", name.trim().ifBlank { "Toko Saya" })
        putSetting("store-address", address.trim())
        putSetting("store-phone", phone.trim())
        putSetting("receipt-footer", footer.trim().ifBlank { "Terima kasih" })
    }

    // ------------------------------ Printer / settings -------------------------

    suspend fun printerMac(): String? = settings.get("printer-mac")?.takeIf { it.isNotBlank() }
    suspend fun printerName(): String = setting("printer-name", "")
    /**
     * A missing or non-numeric paper width reads as 58.
     */
    suspend fun printerPaper(): Int = setting("printer-paper", "58").toIntOrNull() ?: 58

    // ----------------------------- Generic settings ----------------------------

    /** Returns the stored device, creating and storing a standalone one on first use. */
    suspend fun device(): DeviceEntity = settings.device() ?: DeviceEntity(
        id = Fmt.uuid(), code = "K01", mode = "standalone", createdAt = Fmt.now()
    ).also { settings.putDevice(it) }

    /**
     * Only a missing key uses the fallback, so a stored empty string is returned as is.
     */
    suspend fun setting(key: String, fallback: String): String = settings.get(key) ?: fallback
    fun settingFlow(key: String): Flow<String?> = settings.valueFlow(key)
    suspend fun putSetting(key: String, value: String) = settings.put(SettingEntity(key, value))

    // ---------------------------------- Stats ----------------------------------

    suspend fun productCount() = productDao.productCount()
    suspend fun todayDoneCount() = sales.countDoneOfDay(Fmt.today())

    fun productCountFlow(): Flow<Int> = productDao.productCountFlow()
    /**
     * Fmt.today() is evaluated once, when the flow is created, so the flow keeps counting that
     * same day after midnight.
     */
    fun todayDoneCountFlow(): Flow<Int> = sales.countDoneOfDayFlow(Fmt.today())

    // ---------------------------------- Lisensi --------------------------------

    suspend fun licenseToken(): String = setting("license-token", "")

    suspend fun setLicenseToken(t: String) = putSetting("license-token", t)
    /**
     * Clearing stores an empty string instead of deleting the key, and licenseToken reads that the
     * same as an absent token.
     */
    suspend fun clearLicenseToken() = putSetting("license-token", "")

    /*
     * Keeps store configuration as string key-value settings and handles first-run setup and PIN
     * login. Readers fall back to defaults when a setting is absent, and most writers reduce input to
     * a few accepted values. Setup creates the owner, writes the settings, marks setup done, then
     * seeds data for the chosen business mode. Login hashes the entered PIN and compares it with the
     * stored hash.
     */
    // ================= Settings & setup =================
    suspend fun licenseServer(): String = setting("license-server", "").ifBlank { DEFAULT_LICENSE_SERVER }
    /**
     * Trims before saving; a blank value makes licenseServer fall back to the
     * default.
     */
    suspend fun setLicenseServer(u: String) = putSetting("license-server", u.trim())

    /** Business mode: "retail" (default) or "resto" (F&B). */
    suspend fun businessMode(): String = setting("jenis-usaha", "retail")
    /**
     * Only the exact stored value "resto" counts; anything else behaves as retail.
     */
    suspend fun isResto(): Boolean = businessMode() == "resto"
    suspend fun setBusinessMode(mode: String) {
        // Anything other than "resto" is stored as "retail", so "Resto" becomes "retail".
        putSetting("jenis-usaha", if (mode == "resto") "resto" else "retail")
    }

    /** Cara tampilan area transaksi: "list" | "grid" (kartu) | "katalog" (menu); bawaan "grid" untuk resto, selain itu "list". */
    suspend fun displayMode(): String =
        setting("tampilan-penjualan", if (businessMode() == "resto") "grid" else "list")
    suspend fun setDisplayMode(mode: String) {
        // Unknown values collapse to "list"; for example "Grid" is stored as "list".
        putSetting("tampilan-penjualan", when (mode) {
            "grid" -> "grid"; "katalog" -> "katalog"; else -> "list"
        })
    }

    suspend fun storeName(): String = setting("store-name", "Toko Saya")

    /**
     * Needs both the flag and at least one user, so a flag left over with an empty user table
     * still reports setup as not done.
     */
    suspend fun isSetupDone(): Boolean =
        settings.get("setup-done") == "1" && session.userCount() > 0

    suspend fun completeSetup(
        storeName: String,
        name: String,
        username: String,
        pin: String,
        mode: String,
        display: String = "list",
    ) {
        // Calls device() before any writes; its return value is not kept.
        device()
        val now = Fmt.now()
        val owner = UserEntity(
            id = Fmt.uuid(),
            name = name.trim(),
            username = username.trim(),
            pinHash = hashPin(pin),
            role = "owner",
            createdAt = now,
            updatedAt = now,
        )
        session.putUser(owner)
        putSetting("store-name", storeName.trim())
        // Stores mode as given, without the normalizing done by setBusinessMode, and seedIfEmpty
        // receives the same raw value.
        putSetting("jenis-usaha", mode)
        setDisplayMode(display)
        // Written after the owner and settings, so isSetupDone stays false until those writes
        // finish.
        putSetting("setup-done", "1")
        seedIfEmpty(mode)
    }

    suspend fun owner(): UserEntity? = session.owner()
    /**
     * Returns false when no owner exists, because a null hash never equals a String.
     */
    suspend fun verifyOwnerPin(pin: String): Boolean = session.owner()?.pinHash == hashPin(pin)

    /** Wipe all product data for a fresh catalogue. */
    suspend fun clearProductData() = productDao.clearAllProductData()

    // ================= Auth =================
    fun usersFlow(): Flow<List<UserEntity>> = session.usersFlow()
    suspend fun usersForLogin(): List<UserEntity> = session.usersOnce()

    suspend fun loginUser(userId: String, pin: String): UserEntity? {
        // An unknown id returns null just like a wrong PIN, so callers cannot tell the two apart.
        val u = session.userById(userId) ?: return null
        return if (u.pinHash == hashPin(pin)) u else null
    }

    /*
     * Manages cashier user accounts and cashier shifts on top of SessionDao, which is its only state.
     * User methods validate input and report the outcome as a Result, so the caller can show the
     * exception message. Shift methods either pass DAO flows through or enforce one open shift per
     * user. Closing a shift looks up the user's open shift first, then closes it by id.
     */
    suspend fun addUser(name: String, username: String, pin: String, role: String, code: String): Result<Unit> {
        // Only blank fields and PIN length are checked here; the name and username are trimmed
        // later.
        if (name.isBlank() || username.isBlank() || pin.length < 4) {
            return Result.failure(IllegalArgumentException("Lengkapi data, PIN minimal 4 angka"))
        }
        // The lookup uses the trimmed username, the same value that gets stored, so names that
        // differ only by spaces count as duplicates.
        if (session.byUsername(username.trim()) != null) {
            return Result.failure(IllegalStateException("Username sudah dipakai"))
        }
        val now = Fmt.now()
        session.putUser(
            UserEntity(
                id = Fmt.uuid(),
                name = name.trim(),
                username = username.trim(),
                pinHash = hashPin(pin),
                role = role,
                code = cleanCode(code),
                createdAt = now,
                updatedAt = now,
            ),
        )
        return Result.success(Unit)
    }

    suspend fun updateUser(user: UserEntity, name: String, role: String, newPin: String?, code: String = user.code): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama wajib diisi"))
        // Demoting an owner is refused when the owner count is at most 1. The count is assumed to
        // include this user, so a count of 1 means they are the only owner.
        if (user.role == "owner" && role != "owner" && session.ownerCount() <= 1) {
            return Result.failure(IllegalStateException("Minimal harus ada satu owner"))
        }
        val c = cleanCode(code)
        // A null or blank newPin keeps the existing hash, so the PIN stays unchanged.
        val newHash = if (!newPin.isNullOrBlank()) hashPin(newPin) else user.pinHash
        session.putUser(
            user.copy(name = name.trim(), pinHash = newHash, role = role, code = c, updatedAt = Fmt.now()),
        )
        return Result.success(Unit)
    }

    /**
     * Example: " ab-12cd9 " becomes "AB-12CD9", then "AB12CD9" after filtering, then "AB12C" after
     * take(5). Input with no letters or digits gives an empty code.
     */
    private fun cleanCode(code: String): String =
        code.trim().uppercase().filter { it.isLetterOrDigit() }.take(5)

    suspend fun deleteUser(user: UserEntity): Result<Unit> {
        // This is the same last-owner rule used when changing a role.
        if (user.role == "owner" && session.ownerCount() <= 1) {
            return Result.failure(IllegalStateException("Owner terakhir tidak bisa dihapus"))
        }
        session.deleteUser(user.id)
        return Result.success(Unit)
    }

    // ---------------- Sesi / shift kasir ----------------

    /** Semua shift yang masih terbuka. */
    fun openShiftFlow(): Flow<ShiftEntity?> = session.openShiftFlow()

    /** Shift terbuka milik satu kasir. */
    fun openShiftFlowOf(userId: String): Flow<ShiftEntity?> = session.openShiftFlowOf(userId)

    /**
     * The limit is passed straight to the DAO, with a default of 50.
     */
    fun shiftsFlow(limit: Int = 50): Flow<List<ShiftEntity>> = session.shiftsFlow(limit)

    suspend fun openShift(user: UserEntity, openingCash: Long = 0) {
        // If the user already has an open shift, the call does nothing and the new openingCash is
        // ignored.
        if (session.openShiftOf(user.id) != null) return // sudah punya shift terbuka
        session.putShift(
            ShiftEntity(
                id = Fmt.uuid(),
                userId = user.id,
                userName = user.name,
                openedAt = Fmt.now(),
                openingCash = openingCash,
            ),
        )
    }

    /** Tutup shift terbuka milik kasir; mengembalikan id shift, atau null bila tidak ada. */
    suspend fun closeShiftForUser(userId: String, closingCash: Long? = null): String? {
        // When there is no open shift, this returns null and closes nothing.
        val shift = session.openShiftOf(userId) ?: return null
        closeShiftById(shift.id, closingCash)
        return shift.id
    }

    /** Ambil satu shift dari DB. */
    suspend fun shiftById(id: String): ShiftEntity? = session.shiftById(id)

    /*
     * Closes a cashier shift and posts that shift's sales into finance accounts as incoming cash
     * movements, and passes read-only flows through from the session DAO. Closing loads the shift,
     * posts sales from its opening time up to now, then marks it closed with that same timestamp. Cash
     * is posted as one total; non-cash sales are posted as one movement per payment method.
     */
    /** Tutup shift + posting otomatis penjualan ke rekening
     *  (pembayaran tunai & non-tunai, dipisah per metode). Rekap kasir
     *  dari waktu pembukaan shift sampai sekarang. */
    suspend fun closeShiftById(shiftId: String, closingCash: Long?) {
        // A missing shift, or one not OPEN, returns without posting, so closing twice never posts
        // twice.
        val s = session.shiftById(shiftId) ?: return
        if (s.status != "OPEN") return
        val now = Fmt.now()
        // Posting runs before the close so it uses the same window end as the stored close time.
        postShiftSalesToAccounts(s.userName, s.openedAt, now)
        session.closeShiftById(shiftId, now, closingCash)
    }

    private suspend fun postShiftSalesToAccounts(kasir: String, from: String, to: String) {
        val now = Fmt.now()

        // Tunai → setoran ke akun KAS pilihan kasir, atau akun KAS pertama.
        val cash = session.paymentTotalForKasir(kasir, from, to, "CASH")
        if (cash > 0) {
            val depositId = cashDepositAccountId()
            // The chosen deposit account counts only if it exists and has type KAS; otherwise the
            // first KAS account is used, and with none the cash total is not posted.
            val kas = depositId?.let { session.accountById(it) }?.takeIf { it.type == "KAS" }
                ?: session.firstAccountOfType("KAS")
            kas?.let {
                session.insertCashMovement(
                    CashMovementEntity(Fmt.uuid(), it.id, "IN", "Penjualan Tunai", cash,
                        "Setoran tutup kasir $kasir", now))
            }
        }

        // Non tunai → per metode pembayaran, ke akun yang ditautkan.
        val methods = session.paymentMethodsOnce().associateBy { it.id }
        val bankFallback = session.firstAccountOfType("BANK")?.id // fallback kalau metode tak ditautkan
        // Rows with zero or negative amounts are skipped.
        session.nonCashByMethodForKasir(kasir, from, to).forEach { b ->
            if (b.amount <= 0) return@forEach
            val pm = b.bankId?.let { methods[it] }
            // A linked account counts only if it still exists; otherwise the first BANK account is
            // used, and with neither the amount is not posted.
            val targetId = pm?.accountId?.let { id -> if (session.accountById(id) != null) id else null }
                ?: bankFallback
            targetId?.let { id ->
                val label = pm?.name ?: "Non Tunai"
                session.insertCashMovement(
                    CashMovementEntity(Fmt.uuid(), id, "IN", "Penjualan $label", b.amount,
                        "Setoran tutup kasir $kasir", now))
            }
        }
    }

    // --- reads ---

    fun totalSinceFlow(from: String): Flow<Long> = session.totalSinceFlow(from)
    fun countSinceFlow(from: String): Flow<Int> = session.countSinceFlow(from)

    // --- Keuangan ---

    fun accountsFlow(): Flow<List<AccountEntity>> = session.accountsFlow()
    fun accountsWithBalanceFlow(): Flow<List<AccountBalanceRow>> =
        session.accountsWithBalanceFlow()

    /*
     * Validates and writes master data (accounts, payment methods, vouchers) and cash movements
     * through two DAOs, and passes their query flows through unchanged. Every save returns a Result:
     * invalid input gives a failure and writes nothing, otherwise one row is upserted or inserted. New
     * rows get a fresh uuid and share one Fmt.now() value for createdAt and updatedAt. Cash movements
     * written here use the same "IN"/"OUT" type values that the drawer totals filter on.
     */
    // ---- Master file: accounts, payments, vouchers ----
    // An existing row is read first so that its createdAt survives the upsert.

    suspend fun saveAccount(id: String?, name: String, type: String, openingBalance: Long): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama akun wajib diisi"))
        val now = Fmt.now()
        // A null id skips the lookup, so a new uuid is used and createdAt is now; an id that
        // matches no row also gets createdAt now, keeping the given id.
        val existing = id?.let { session.accountById(it) }
        session.upsertAccount(
            AccountEntity(
                id = id ?: Fmt.uuid(), name = name.trim(), type = type,
                openingBalance = openingBalance, isActive = true,
                createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteAccount(id: String) {
        session.deleteAccount(id)
    }

    fun paymentMethodsFlow(): Flow<List<PaymentMethodEntity>> = session.paymentMethodsFlow()
    suspend fun paymentMethods(): List<PaymentMethodEntity> = session.paymentMethodsOnce()

    suspend fun savePaymentMethod(id: String?, name: String, accountId: String? = null): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama metode wajib diisi"))
        val now = Fmt.now()
        // There is no by-id lookup for payment methods here, so the full list is loaded and
        // scanned to find the existing row.
        val existing = id?.let { existingId ->
            session.paymentMethodsOnce().firstOrNull { it.id == existingId }
        }
        session.upsertPaymentMethod(
            PaymentMethodEntity(
                id = id ?: Fmt.uuid(), name = name.trim(), active = true,
                accountId = accountId, createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deletePaymentMethod(id: String) {
        session.deletePaymentMethod(id)
    }

    fun vouchersFlow(): Flow<List<VoucherEntity>> = session.vouchersFlow()

    suspend fun saveVoucher(id: String?, code: String, amount: Long, quota: Int = 0): Result<Unit> {
        if (code.isBlank()) return Result.failure(IllegalArgumentException("Kode voucher wajib diisi"))
        // Zero and negative amounts are rejected before any read or write.
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val now = Fmt.now()
        val existing = id?.let { session.voucherById(it) }
        session.upsertVoucher(
            VoucherEntity(
                id = id ?: Fmt.uuid(), code = code.trim().uppercase(), amount = amount,
                quota = quota.coerceAtLeast(0), used = existing?.used ?: 0, isActive = true,
                createdAt = existing?.createdAt ?: now, updatedAt = now
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteVoucher(id: String) {
        session.deleteVoucher(id)
    }

    fun voucherUsageFlow(from: String, to: String): Flow<List<VoucherUsageRow>> =
        sales.voucherUsageFlow(from, to)

    // ---- Session: cash reconciliation & other income ----

    /** Total cash sales since [from]. */
    fun cashSalesSinceFlow(from: String): Flow<Long> = session.cashSalesSinceFlow(from)

    /**
     * The literal type strings must match what addCashMovement stores; any other stored type would
     * be counted in neither total.
     */
    fun drawerInSinceFlow(from: String): Flow<Long> = session.drawerTotalSinceFlow(from, "IN")
    fun drawerOutSinceFlow(from: String): Flow<Long> = session.drawerTotalSinceFlow(from, "OUT")
    fun allCashMovementsFlow(): Flow<List<CashMovementEntity>> = session.allCashMovementsFlow()
    fun recentCashMovementsFlow(limit: Int = 100): Flow<List<CashMovementEntity>> =
        session.recentCashMovementsFlow(limit)

    /** Records a cash movement on an account: `IN` is stored as income,
     *  any other type is stored as `OUT`. */
    suspend fun addCashMovement(
        accountId: String,
        type: String, category: String, amount: Long, note: String
    ): Result<Unit> {
        // The account is checked first, so a blank account with a zero amount reports the account
        // error.
        if (accountId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun dulu"))
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        // Each call inserts a new row with its own uuid, so repeated calls record duplicate
        // movements rather than replacing one.
        session.insertCashMovement(
            CashMovementEntity(
                id = Fmt.uuid(),
                accountId = accountId,
                type = if (type == "IN") "IN" else "OUT",
                category = category.trim(), amount = amount,
                note = note.trim(), createdAt = Fmt.now()
            )
        )
        return Result.success(Unit)
    }

    /*
     * Records cash movements and cash settings through SessionDao. A transfer between accounts is
     * written as an OUT movement on the source account and an IN movement on the target. Cash category
     * lists are kept per direction as newline-joined settings, falling back to the constructor
     * defaults when nothing is stored.
     */
    // Transfer saldo antar-akun (misal Kas → BCA). Dicatat sebagai dua gerakan
    // berlawanan.
    suspend fun transferBetweenAccounts(fromId: String, toId: String, amount: Long, note: String): Result<Unit> {
        // Checks run in order (blank ids, same account, non-positive amount), and each failure
        // returns before anything is written.
        if (fromId.isBlank() || toId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun asal & tujuan"))
        if (fromId == toId) return Result.failure(IllegalArgumentException("Akun asal & tujuan harus berbeda"))
        if (amount <= 0L) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val now = Fmt.now()
        // An unknown account id does not fail the transfer; the description uses the generic
        // "akun" label instead.
        val fromName = session.accountById(fromId)?.name ?: "akun"
        val toName = session.accountById(toId)?.name ?: "akun"
        // A non-blank note becomes a suffix, e.g. "Transfer ke BCA — sewa".
        val ket = note.trim().let { if (it.isBlank()) "" else " — $it" }
        session.insertCashMovement(CashMovementEntity(id = Fmt.uuid(), accountId = fromId, type = "OUT", category = "Transfer", amount = amount, note = "Transfer ke $toName$ket", createdAt = now))
        session.insertCashMovement(CashMovementEntity(id = Fmt.uuid(), accountId = toId, type = "IN", category = "Transfer", amount = amount, note = "Transfer dari $fromName$ket", createdAt = now))
        return Result.success(Unit); }

    /**
     * Any type other than "IN" maps to the outgoing key.
     */
    private fun cashCatKey(type: String): String { return if (type == "IN") "cash-cat-in" else "cash-cat-out"
    }

    /**
     * Since setCashDepositAccount stores null as "", reading it back yields null again.
     */
    suspend fun cashDepositAccountId(): String? { return setting("cash-deposit-account", "").ifBlank { null }
    }

    suspend fun setCashDepositAccount(id: String?) { putSetting("cash-deposit-account", id ?: "") }

    suspend fun cashCategories(type: String): List<String> {
        // A stored value is split on newlines, trimmed, and stripped of blank entries.
        val raw = setting(cashCatKey(type), ""); return if (raw.isBlank()) { if (type == "IN") defaultCashCatIn else defaultCashCatOut }
        else raw.split("\n").map { it.trim() }.filter { it.isNotBlank() }
    }

    suspend fun addCashCategory(type: String, name: String): List<String> {
        // Duplicates are matched case-insensitively, so adding "gaji" when "Gaji" exists returns
        // the list without writing.
        val n = name.trim(); val cur = cashCategories(type); if (n.isBlank()) return cur; if (cur.any { it.equals(n, true) }) return cur
        val next = cur + n; putSetting(cashCatKey(type), next.joinToString("\n")); return next
    }

    suspend fun removeCashCategory(type: String, name: String): List<String> {
        // Removing the last entry stores "", so the next read returns the defaults again.
        val next = cashCategories(type).filter { !it.equals(name.trim(), true) }; putSetting(cashCatKey(type), next.joinToString("\n")); return next
    }

    // SHA-256 dari PIN berawalan garam tetap, dikembalikan sebagai hex.
    private fun hashPin(pin: String): String {
        // The output has two hex characters per byte, giving 64 characters.
        val d = MessageDigest.getInstance("SHA-256").digest(("lantalin-pos-v1$pin").toByteArray())
        return d.joinToString("", transform = HashPinByte)
    }

    /*
     * Stands between callers and the product, catalog, customer and session DAOs. It seeds base data
     * once, guarded by a stored flag, and runs product searches that try an FTS prefix query before
     * falling back to a plain search. It also passes through catalog and category reads. Seeding and
     * ensureSearchIndex can be called repeatedly: their count and flag checks make later calls do
     * nothing.
     */
    /**
     * Isi data dasar SATU KALI (flag base-seeded) - kelompok, pelanggan, akun, metode pembayaran.
     * Satuan bawaan diisi bila belum ada satuan sama sekali.
     * Selalu menyimpan jenis usaha yg dipilih.
     */
    suspend fun seedIfEmpty(mode: String) {
        // Written before the flag check, so the chosen mode is saved on every call, even after
        // seeding.
        putSetting("jenis-usaha", mode)
        // Checked apart from the flag, so default units come back whenever the unit table is
        // empty.
        if (productDao.unitCount() == 0) {
            SeedData.defaultUnits().forEach { productDao.putUnit(it) }
        }
        val s = setting("base-seeded", "")
        // Once the flag reads "1", the team, customer, account and payment-method steps are
        // skipped. The flag is only written at the end, so a failure partway leaves it unset and
        // the next call repeats the steps.
        if (s == "1") return
        catalog.upsertTeams(SeedData.teams)
        // Pelanggan bawaan: hanya yang pertama dari data seed
        if (customers.count() == 0) customers.upsertAll(listOf(SeedData.customers().first()))
        // Akun bawaan "Kas Toko" dan "Bank" (hanya kalau belum ada akun sama sekali)
        if (session.accountCount() == 0) {
            val now = Fmt.now()
            // The cash account gets the fixed id "kas", while Bank gets a fresh uuid.
            session.upsertAccount(AccountEntity("kas", "Kas Toko", "KAS", createdAt = now, updatedAt = now))
            session.upsertAccount(AccountEntity(Fmt.uuid(), "Bank", "BANK", createdAt = now, updatedAt = now))
        }
        // Metode pembayaran bawaan (hanya kalau belum ada sama sekali)
        if (session.paymentMethodCount() == 0) {
            val t = Fmt.now()
            // sortOrder follows list position: QRIS 0, Transfer Bank 1, Debit/Kartu 2.
            listOf("QRIS", "Transfer Bank", "Debit/Kartu").forEachIndexed { i, name ->
                session.upsertPaymentMethod(
                    PaymentMethodEntity(Fmt.uuid(), name, sortOrder = i, createdAt = t, updatedAt = t),
                )
            }
        }
        putSetting("base-seeded", "1")
    }

    // ---------- Produk ----------
    suspend fun teams(): List<TeamEntity> = catalog.teams()

    fun tablesFlow(): Flow<List<TableEntity>> = catalog.tablesFlow()

    suspend fun searchProducts(keyword: String, teamId: String?, limit: Int = 60): List<ProductRow> {
        val q = keyword.trim()
        // A blank keyword skips FTS and passes an empty string to the plain search.
        if (q.isEmpty()) return catalog.search("", teamId, Fmt.today(), limit)
        // Pakai FTS untuk prefiks; fallback ke pencarian biasa bila kata tak bisa dipetakan atau FTS gagal
        val fts = ftsQuery(q) ?: return catalog.search(q.uppercase(), teamId, Fmt.today(), limit)
        // Strips the LIKE wildcards, so "50%" is matched as "50".
        val like = q.replace("%", "").replace("_", "")
        return try {
            catalog.searchFts(fts, like, teamId, Fmt.today(), limit)
        } catch (e: Exception) {
            catalog.search(q.uppercase(), teamId, Fmt.today(), limit)
        }
    }

    /** Ubah input user jadi ekspresi FTS prefiks: "ayam getuk" -> "ayam* getuk*". */
    private fun ftsQuery(keyword: String): String? {
        // Example: "  ay-am getuk" splits into "", "ay-am", "getuk". These filter to "ayam" and
        // "getuk" and join as "ayam* getuk*".
        val terms = keyword.split(Regex("\\s+"))
            .map { it.filter { c -> c.isLetterOrDigit() } }
            .filter { it.isNotEmpty() }
        if (terms.isEmpty()) return null
        return terms.joinToString(" ", transform = FtsPrefixTerm)
    }

    /** Pastikan indeks FTS terisi (sekali, untuk data lama yang belum terindeks). */
    suspend fun ensureSearchIndex() {
        // A non-zero count means the index is already filled, so it is rebuilt only when it is
        // empty and products exist.
        if (catalog.ftsCount() != 0) return
        if (productDao.productCount() > 0) catalog.rebuildFts()
    }

    // Pencarian produk untuk stok (searchStockOnly).
    suspend fun searchStockProducts(keyword: String, teamId: String?, limit: Int = 60): List<ProductRow> =
        catalog.searchStockOnly(keyword.trim().uppercase(), teamId, Fmt.today(), limit)

    /**
     * The SKU is passed as given, with no trimming or uppercasing, unlike the searches.
     */
    suspend fun productBySku(sku: String, teamId: String?): ProductRow? =
        catalog.findBySku(sku, teamId, Fmt.today())

    suspend fun unitsOf(productId: String, teamId: String?): List<ProductRow> =
        catalog.unitsOf(productId, teamId, Fmt.today())

    suspend fun categories(): List<String> = catalog.categories()

    // ---------- Kategori produk (entitas sendiri, bukan string produk) ----------
    fun categoriesFlow(): Flow<List<CategoryEntity>> = productDao.categoriesFlow()

    /**
     * Reads the category entities once, unlike categoriesFlow, which keeps emitting.
     */
    suspend fun categoriesOnce(): List<CategoryEntity> = productDao.categoriesOnce()

    /*
     * Gives the app's screens one entry point over the product and stock DAOs, normalizing search
     * keywords and names before they reach the database. Reads pass straight through as Flows or
     * one-shot suspend lists, while writes stamp rows with Fmt.now() and new ids from Fmt.uuid(). Unit
     * and category removal uses soft-delete DAO calls that take a timestamp. Each stock change (the
     * new quantity, movement rows and an outbox entry with a JSON payload) is built in memory first.
     * It is then handed to a single DAO commit call.
     */
    /**
     * Holds no state of its own; every method delegates to productDao or stockDao.
     */
    /* ===================== PRODUK ===================== */

    fun productListFlow(keyword: String, limit: Int = 50): Flow<List<ProductListRow>> =
        productDao.productListFlow(ftsQuery(keyword) ?: "", limit)

    fun lowStockFlow(): Flow<List<ProductListRow>> = productDao.lowStockFlow()

    /**
     * Same trimming and upper-casing as the product list, so " abc " is searched as "ABC".
     */
    fun barcodeRowsFlow(keyword: String): Flow<List<BarcodeRow>> =
        productDao.barcodeRowsFlow(keyword.trim().uppercase())

    fun unitsFlow(): Flow<List<UnitEntity>> = productDao.unitsFlow()
    suspend fun unitsOnce(): List<UnitEntity> = productDao.unitsOnce()

    /**
     * A null id creates a unit under a fresh uuid, while a given id is passed to putUnit
     * unchanged. A blank name returns a failure and writes nothing. Names are stored upper-cased,
     * so " pcs" becomes "PCS".
     */
    suspend fun saveUnit(id: String?, name: String): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama satuan wajib diisi"))
        val now = Fmt.now()
        productDao.putUnit(
            UnitEntity(id = id ?: Fmt.uuid(), name = name.trim().uppercase(),
                updatedAt = now)
        )
        return Result.success(Unit)
    }

    suspend fun deleteUnit(id: String) {
        productDao.softDeleteUnit(id, Fmt.now())
    }

    /* ===================== KATEGORI ===================== */

    suspend fun saveCategory(id: String?, name: String): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama kategori wajib diisi"))
        val now = Fmt.now()
        // Unlike units, category names are only trimmed, so their case is kept.
        productDao.putCategory(
            CategoryEntity(id = id ?: Fmt.uuid(), name = name.trim(),
                updatedAt = now)
        )
        return Result.success(Unit)
    }

    suspend fun deleteCategory(id: String) {
        productDao.softDeleteCategory(id, Fmt.now())
    }

    /* ===================== STOK ===================== */

    fun stockProductsFlow(keyword: String, limit: Int = 100000): Flow<List<StockProductRow>> =
        stockDao.stockProductsFlow(keyword.trim().uppercase(), limit)

    fun opnamesFlow(): Flow<List<StockOpnameEntity>> = stockDao.opnamesFlow()

    suspend fun opnameItems(opnameId: String): List<StockOpnameItemEntity> =
        stockDao.opnameItems(opnameId)

    fun stockUnitsFlow(): Flow<List<StockUnitRow>> = stockDao.allUnitsFlow()

    fun movementsFlow(productId: String): Flow<List<StockMovementEntity>> =
        stockDao.movementsFlow(productId)

    /**
     * Only trims the SKU; unlike the keyword searches it is not upper-cased.
     */
    suspend fun stockProductBySku(sku: String): StockProductRow? =
        stockDao.productBySku(sku.trim())

    /** Penyesuaian manual: in = tambah, selain itu = kurangi (tidak di bawah nol). */
    suspend fun adjustStock(productId: String, mode: String, qty: Double, note: String, userId: String?) {
        // Zero or negative quantities return early without writing anything.
        if (qty <= 0) return
        // A product with no stored quantity is treated as 0.0.
        val current = stockDao.currentQty(productId) ?: 0.0
        // Only the exact string "in" adds stock; any other mode removes it.
        val isIn = mode == "in"
        val after = if (isIn) current + qty else (current - qty).coerceAtLeast(0.0)
        // This is the amount actually removed. With current 3 and an "out" of 5, after is 0 and
        // delta is 3, so qtyOut records 3, not 5. For "in", delta is negative and unused.
        val delta = current - after
        val now = Fmt.now()
        val id = Fmt.uuid()
        val sku = stockDao.baseSku(productId) ?: ""
        // The movement's own id doubles as its refId, so the movement is its own reference.
        val move = StockMovementEntity(
            id = id, productId = productId, sku = sku,
            refType = if (isIn) "in" else "out", refId = id,
            transactionType = if (isIn) "PENERIMAAN" else "EXPENDITURE", stockBefore = current,
            qtyIn = if (isIn) qty else 0.0, qtyOut = if (isIn) 0.0 else delta,
            userId = userId, createdAt = now
        )
        // The outbox row points back at the movement through refId, and the note travels only in
        // its payload.
        val outbox = OutboxEntity(
            id = Fmt.uuid(), entity = "stock_movement", entityId = id,
            payload = movementPayload(move, note), createdAt = now
        )
        // The new quantity, the movement and the outbox row go together in one commitAdjust call.
        stockDao.commitAdjust(productId, after, now, move, outbox)
    }

    /** Stock opname: hanya item yang berselisih dicatat. Qty sistem diambil dari counts. */
    suspend fun submitOpname(
        counts: List<OpnameCount>,
        note: String,
        pic: String,
        userId: String?,
        userName: String
    ) {
        // Counts whose counted qty equals the system qty are dropped. If none differ, nothing is
        // written, not even an opname header.
        val diffs = counts.filter { it.countedQty != it.systemQty }
        if (diffs.isEmpty()) return
        val now = Fmt.now()
        val oid = Fmt.uuid()
        val skuOf = LinkedHashMap<String, String>()
        // The stored base SKU wins, with the SKU from the count as fallback. The map is keyed by
        // product, so a repeated product is looked up once.
        diffs.forEach { c -> skuOf[c.productId] = stockDao.baseSku(c.productId) ?: c.sku }
        val items = diffs.map { c ->
            StockOpnameItemEntity(Fmt.uuid(), oid, c.productId, skuOf[c.productId] ?: "",
                c.name, c.systemQty, c.countedQty, c.price, now)
        }
        // System 10 and counted 7 give delta -3, so qtyIn is 0 and qtyOut is 3. Counted 12 gives
        // qtyIn 2. qtyBefore comes from the count, not a fresh read.
        val moves = diffs.map { c ->
            val delta = c.countedQty - c.systemQty
            StockMovementEntity(
                id = Fmt.uuid(), productId = c.productId,
                sku = skuOf[c.productId] ?: "", refType = "opname", refId = oid,
                transactionType = "STOCK OPNAME",
                stockBefore = c.systemQty, qtyIn = if (delta > 0) delta else 0.0,
                qtyOut = if (delta < 0) -delta else 0.0, price = c.price,
                userId = userId, createdAt = now
            )
        }
        // Saved with status "APPROVE". A null userId becomes an empty userId, while the
        // movements keep null.
        val opname = StockOpnameEntity(
            id = oid, userId = userId ?: "", userName = userName,
            note = note, pic = pic, itemCount = items.size, status = "APPROVE",
            createdAt = now
        )
        val outbox = OutboxEntity(
            id = Fmt.uuid(), entity = "stock_opname", entityId = oid,
            payload = opnamePayload(opname, items), createdAt = now
        )
        // Header, items, movements and outbox share oid and now and go in one commitOpname call.
        stockDao.commitOpname(opname, items, moves, outbox, now)
    }

    /*
     * Reads and writes per-SKU direct discounts through DiscountDao and hand-builds JSON payload
     * strings for stock movements and opname. Discount details combine the header, its groups and its
     * SKU rows, with each SKU looked up in the catalog for display data. Saving validates the input
     * first. It then builds the header, SKU rows, group rows and one outbox record, and passes them
     * together to discountDao.saveDirect. Status changes and deletes go straight to the DAO.
     */
    /** Payload JSON mutasi stok. Hanya note yang di-escape; user_id null ditulis sebagai null. */
        private fun movementPayload(m: StockMovementEntity, note: String): String {
        // A present userId is written quoted, and a null one as bare JSON null, e.g.
        // "user_id":null.
        val user = m.userId?.let { "\"$it\"" } ?: "null"
        return "{\"id\":\"${m.id}\",\"sku\":\"${m.sku}\",\"product_id\":\"${m.productId}\"," +
            "\"transaction_type\":\"${m.transactionType}\",\"current_stok\":${m.stockBefore}," +
            "\"in\":${m.qtyIn},\"out\":${m.qtyOut},\"price\":${m.price},\"user_id\":$user," +
            "\"note\":\"${jsonEscape(note)}\",\"created_at\":\"${m.createdAt}\"}"
    }

        /** Payload opname (header + item). */
        private fun opnamePayload(h: StockOpnameEntity, items: List<StockOpnameItemEntity>): String {
        // Each item becomes one object (OpnameItemJson).
        val itemsJson = items.joinToString(",", transform = OpnameItemJson)
        return "{\"id\":\"${h.id}\",\"user_id\":\"${h.userId}\",\"note\":\"${jsonEscape(h.note)}\"," +
            "\"pic\":\"${jsonEscape(h.pic)}\",\"status\":\"${h.status}\",\"created_at\":\"${h.createdAt}\"," +
            "\"items\":[${itemsJson}]}"
    }

        /**
         * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
         * not doubled again, and newlines become a space, e.g. a"b + newline + c gives a\"b c.
         */
        private fun jsonEscape(v: String) = v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ")
    // ====== Diskon langsung per SKU ======

        fun directDiscountsFlow(): Flow<List<DiscountRow>> = discountDao.directDiscountsFlow()

        suspend fun directDiscountDetail(id: String): DirectDiscountDetail? {
        // An unknown id returns null before any group or SKU lookup runs.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        val items = discountDao.skusOf(id).map { sk ->
            val p = catalog.findBySku(sk.sku, "umum", Fmt.today())
            DiscountItemDraft(sk.sku, p?.fullName ?: sk.sku, p?.unit ?: "", p?.price ?: 0, sk.diskon)
        }
        return DirectDiscountDetail(h.id, h.name, h.start, h.end, h.status, groups, items)
    }

    /** Simpan diskon langsung per SKU. id null = buat baru. target=item, jenis=sku, pemberian=value. */
        suspend fun saveDirectDiscount(
        id: String?,
        name: String,
        start: String,
        end: String?,
        teamIds: List<String>,
        items: List<DiscountItemDraft>,
    ): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        // Drafts with a blank sku or a diskon of zero or less are dropped before the emptiness
        // check, so two drafts where one has diskon 0 still pass.
        val clean = items.filter { it.sku.isNotBlank() && it.diskon > 0 }
        if (clean.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu produk dengan potongan"))
        val now = Fmt.now()
        // With no id a new uuid is made. An existing id keeps its key and carries over the old
        // status, keterangan and createdAt, and the defaults 1, empty and now apply when the id is
        // not found.
        val key = id ?: Fmt.uuid()
        val old = id?.let { discountDao.byId(it) }
        val h = DiscountEntity(
            id = key, name = name.trim(), tab = "item", skema = "sku", jenisPotongan = "value",
            start = start, end = end, status = old?.status ?: 1,
            keterangan = old?.keterangan ?: "", createdAt = old?.createdAt ?: now,
            updatedAt = now,
        )
        // Every save gives the SKU rows fresh uuids.
        val skus = clean.map { DiscountSkuEntity(Fmt.uuid(), key, it.sku, it.diskon) }
        // distinct keeps repeated team ids down to one group row each.
        val groups = teamIds.distinct().map { DiscountGroupEntity(key, it) }
        val out = OutboxEntity(Fmt.uuid(), "discount", key, discountPayload(h, skus, groups),
            createdAt = now)
        discountDao.saveDirect(h, skus, groups, out)
        return Result.success(Unit)
    }

        suspend fun setDiscountStatus(id: String, active: Boolean) {
        // active is stored as 1 or 0, stamped with the current time.
        discountDao.setStatus(id, if (active) 1 else 0, Fmt.now())
    }

        suspend fun deleteDiscount(id: String) {
        // Child rows (SKUs, items, values and groups) are cleared before the discount header
        // itself is deleted.
        discountDao.clearSkus(id); discountDao.clearItems(id); discountDao.clearValues(id)
        discountDao.clearGroups(id); discountDao.deleteDiscount(id)
    }

    /*
     * Reads and writes quantity-tiered discount promos, using DiscountDao for storage and CatalogDao
     * for product details. qtyDiscountsFlow streams the promo list, and qtyDiscountDetail turns one
     * stored promo into editor drafts. saveQtyDiscount validates the editor input, builds the header,
     * item, tier and group rows plus an outbox record, and passes them all to the DAO in one saveQty
     * call. Fmt supplies the current time, today's date and new ids.
     */
    /**
     * Builds the promo JSON from string templates: name, SKUs and team ids go through jsonEscape,
     * a missing end becomes a JSON null, and status is written unquoted as a number.
     */
    private fun discountPayload(h: DiscountEntity, skus: List<DiscountSkuEntity>, groups: List<DiscountGroupEntity>): String {
        val itemsJson = skus.joinToString(",") {
            "{\"sku\":\"${jsonEscape(it.sku)}\",\"diskon\":${it.diskon}}"
        }
        val groupsJson = groups.joinToString(",") { "\"${jsonEscape(it.teamId)}\"" }
        return """{"id":"${h.id}","name":"${jsonEscape(h.name)}","tab":"${h.tab}","skema":"${h.skema}","jenis_potongan":"${h.jenisPotongan}","status":${h.status},"start":"${h.start}","end":${if (h.end == null) "null" else "\"${h.end}\""},"groups":[$groupsJson],"items":[$itemsJson]}"""
    }

    // ── Diskon berjenjang per jumlah ────────────────────────────────────────────
    fun qtyDiscountsFlow(): Flow<List<DiscountRow>> = discountDao.qtyDiscountsFlow()

    suspend fun qtyDiscountDetail(id: String): QtyDiscountDetail? {
        // Returns null when no header exists, before any other query runs.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        val items = discountDao.itemSkusOf(id).map { sku ->
            val p = catalog.findBySku(sku, "umum", Fmt.today())
            DiscountItemDraft(sku, p?.fullName ?: sku, p?.unit ?: "", p?.price ?: 0L, 0L)
        }
        val tiers = discountDao.tiersOf(id).map { QtyTierDraft(it.fromQty, it.untilQty, it.potongan) }
        return QtyDiscountDetail(h.id, h.name, h.start, h.end, h.status, h.jenisPotongan, h.skema, groups, items, tiers)
    }

    suspend fun saveQtyDiscount(
        id: String?,
        name: String,
        start: String,
        end: String?,
        jenisPotongan: String,
        teamIds: List<String>,
        skus: List<String>,
        tiers: List<QtyTierDraft>,
        bertingkat: Boolean = false,
        perItem: Boolean = false,
    ): Result<Unit> {
        // Checks run in this order and stop at the first failure, whose message reaches the caller
        // inside the Result.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        val skuList = skus.filter { it.isNotBlank() }.distinct()
        if (skuList.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu produk sasaran"))
        // Tiers whose start quantity or cut is zero or less are dropped silently; for example
        // (0,5,10), (3,null,0) and (5,10,15) keep only (5,10,15).
        val lapis = tiers.filter { it.fromQty > 0 && it.potongan > 0 }
        if (lapis.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu tingkatan jumlah + potongan"))
        if (jenisPotongan == "persen" && lapis.any { it.potongan > 100 }) {
            return Result.failure(IllegalArgumentException("Potongan persen tidak boleh lebih dari 100"))
        }

        val nowIso = Fmt.now()
        val newId = id ?: Fmt.uuid()
        // When editing, status, keterangan and createdAt carry over from the stored header; a new
        // promo starts with status 1 and an empty keterangan.
        val existing = id?.let { discountDao.byId(it) }
        val header = DiscountEntity(
            id = newId,
            name = name.trim(),
            tab = "qty",
            skema = when {
                // bertingkat wins when both flags are set.
                bertingkat -> "belanja"
                perItem -> "qty_item"
                else -> "qty"
            },
            jenisPotongan = jenisPotongan,
            start = start,
            end = end,
            status = existing?.status ?: 1,
            keterangan = existing?.keterangan ?: "",
            createdAt = existing?.createdAt ?: nowIso,
            updatedAt = nowIso,
        )
        // Item and tier rows get new ids on every save; SKUs were already deduplicated above.
        val itemRows = skuList.map { DiscountItemEntity(Fmt.uuid(), newId, it) }
        val tierRows = lapis.map { DiscountValueEntity(Fmt.uuid(), newId, it.fromQty, it.untilQty, it.potongan) }
        val groupRows = teamIds.distinct().map { DiscountGroupEntity(discountId = newId, teamId = it) }
        val outbox = OutboxEntity(
            id = Fmt.uuid(),
            entity = "discount",
            entityId = newId,
            payload = qtyPayload(header, itemRows, tierRows, groupRows),
            createdAt = nowIso,
        )
        discountDao.saveQty(header, itemRows, tierRows, groupRows, outbox)
        return Result.success(Unit)
    }

    /*
     * Builds promo views for the POS by combining DiscountDao and CatalogDao reads. Quantity promos
     * are loaded with their target SKUs and tiers, and buy-X-get-Y promos are joined with catalog
     * product names and units. It also serialises a quantity promo into a hand-built JSON string. The
     * class keeps no state of its own beyond the two DAOs.
     */
    // Promo kuantitas yang sedang berlaku dan cocok tim; hanya yang punya SKU target dan tingkat.
    suspend fun activeQtyPromos(teamId: String, today: String): List<ActiveQtyPromo> {
        // Each returned promo then costs two more DAO queries, one for its SKUs and one for its
        // tiers.
        val heads = discountDao.activeQtyDiscounts(today, teamId)
        return heads.map { promo ->
            val skus = discountDao.itemSkusOf(promo.id).toSet()
            val tiers = discountDao.tiersOf(promo.id).map { v ->
                QtyTier(fromQty = v.fromQty, untilQty = v.untilQty, potongan = v.potongan)
            }
            ActiveQtyPromo(promo.id, promo.name, promo.jenisPotongan, promo.skema, skus, tiers)
        }.filter { it.targetSkus.isNotEmpty() && it.tiers.isNotEmpty() }
    }

    /** Payload JSON promo kuantitas: header, grup tim, SKU item, dan tingkat nilai. */
    private fun qtyPayload(
        h: DiscountEntity, items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>, groups: List<DiscountGroupEntity>,
    ): String {
        // A null untilQty is written as a JSON null, meaning the tier has no upper bound.
        return buildString {
            append("{\"id\":\"${h.id}\",\"name\":\"${jsonEscape(h.name)}\",\"tab\":\"${h.tab}\",")
            append("\"skema\":\"${h.skema}\",\"jenis_potongan\":\"${h.jenisPotongan}\",")
            // Status is written unquoted, and a null end is written as JSON null rather than a
            // quoted string.
            append("\"status\":${h.status},\"start\":\"${h.start}\",\"end\":${h.end?.let { "\"$it\"" } ?: "null"},")
            append("\"groups\":[${groups.joinToString(",") { "\"${jsonEscape(it.teamId)}\"" }}],")
            append("\"items\":[${items.joinToString(",") { "\"${jsonEscape(it.sku)}\"" }}],")
            append("\"values\":[${values.joinToString(",", transform = QtyPayloadValueJson)}]")
            append("}")
        }
    }

    // --- Promo Beli-X-Dapat-Y ---
    fun bxgyFlow(): Flow<List<DiscountRow>> = discountDao.bxgyFlow()

    suspend fun bxgyDetail(id: String): BxgyDetail? {
        // Returns null when no header row exists for the id.
        val h = discountDao.byId(id) ?: return null
        val teams = discountDao.groupsOf(id)
        // Only the first row of each list is used: the buy SKU comes from the item SKUs and the
        // free SKU from skusOf.
        val buySku = discountDao.itemSkusOf(id).firstOrNull().orEmpty()
        val tier = discountDao.tiersOf(id).firstOrNull()
        val freeSku = discountDao.skusOf(id).firstOrNull()?.sku.orEmpty()
        // A blank SKU skips the catalog lookup; otherwise prices are checked for the "umum" group
        // as of today.
        val buyP: ProductRow? = if (buySku.isBlank()) null else catalog.findBySku(buySku, "umum", Fmt.today())
        val freeP: ProductRow? = if (freeSku.isBlank()) null else catalog.findBySku(freeSku, "umum", Fmt.today())
        // Names fall back to the raw SKU and units to an empty string. For a tier with fromQty 3
        // and potongan 1, this gives buy 3, get 1 free; with no tier, both default to 1.0.
        return BxgyDetail(
            id = h.id, name = h.name, start = h.start, end = h.end, status = h.status,
            teamIds = teams,
            triggerSku = buySku, triggerName = buyP?.fullName ?: buySku, triggerUnit = buyP?.unit ?: "",
            buyQty = tier?.fromQty ?: 1.0, getQty = tier?.potongan?.toDouble() ?: 1.0,
            rewardSku = freeSku, rewardName = freeP?.fullName ?: freeSku, rewardUnit = freeP?.unit ?: "",
        )
    }

    /*
     * Saves and reads buy-X-get-Y promotions on top of the discount and catalog DAOs. saveBxgy
     * validates its input, builds a header, one reward SKU, one trigger item, one quantity tier and
     * one group row per distinct team, and hands them with an outbox record to saveFull in a single
     * call. activeBxgyPromos reads back the first trigger, tier and reward of each active bxgy header
     * for a team and joins the reward to the catalog; tebusFlow passes the DAO's flow through.
     */
    /**
     * Buat/ubah promo BxGy — SATU transaksi (outbox 'discount').
     * Bentuk sederhana: [buyQty] qty [triggerSku] → [getQty] unit [rewardSku] gratis (1 tier).
     */
    suspend fun saveBxgy(
        id: String?, name: String, start: String, end: String?,
        teamIds: List<String>,
        triggerSku: String, buyQty: Double,
        rewardSku: String,  getQty: Double,
    ): Result<Unit> {
        // Checks run in this order and return the first failure before the DAO is touched.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        if (triggerSku.isBlank()) return Result.failure(IllegalArgumentException("Pilih produk syarat (beli)"))
        if (rewardSku.isBlank())  return Result.failure(IllegalArgumentException("Pilih produk hadiah (gratis)"))
        if (buyQty <= 0) return Result.failure(IllegalArgumentException("Jumlah beli harus lebih dari 0"))
        if (getQty <= 0) return Result.failure(IllegalArgumentException("Jumlah gratis harus lebih dari 0"))
        val now = Fmt.now()
        val promoId = id ?: Fmt.uuid()
        // On edit, status, keterangan and createdAt carry over from the stored row; a new promo,
        // or an id with no stored row, gets status 1, empty keterangan and createdAt = now.
        val existing = if (id != null) discountDao.byId(id) else null
        val header = DiscountEntity(
            promoId, name.trim(),
            "bxgy", "bxgy", "value",
            start, end,
            existing?.status ?: 1,
            existing?.keterangan ?: "",
            existing?.createdAt ?: now, now,
        )
        // Child rows get fresh uuids on every save, so an edit produces new child ids under the
        // same promoId.
        val skus = listOf(DiscountSkuEntity(Fmt.uuid(), promoId, sku = rewardSku))
        val items = listOf(DiscountItemEntity(Fmt.uuid(), promoId, sku = triggerSku))
        // getQty is truncated by toLong, e.g. 1.9 becomes 1.
        val tiers = listOf(DiscountValueEntity(Fmt.uuid(), promoId, fromQty = buyQty, potongan = getQty.toLong()))
        // distinct drops repeated team ids, e.g. [a, a, b] gives two group rows.
        val groups = teamIds.distinct().map { DiscountGroupEntity(promoId, it) }
        // The payload is built from exactly the rows passed to saveFull, with entityId as the promo
        // id.
        val outbox = OutboxEntity(id = Fmt.uuid(), entity = "discount", entityId = promoId,
            payload = comboPayload(header, skus, items, tiers, groups), createdAt = now)
        discountDao.saveFull(header, skus, items, tiers, groups, outbox)
        return Result.success(Unit)
    }

    /**
     * Promo BxGy aktif untuk tim pelanggan terpilih: join diskon(bxgy)+item(trigger)+nilai(tier)+reward.
     * Dikembalikan hanya yang reward-nya bisa di-resolve ke produk.
     */
    suspend fun activeBxgyPromos(teamId: String, today: String = Fmt.today()): List<ActiveBxgy> {
        val out = mutableListOf<ActiveBxgy>()
        // Each lookup below skips the header via continue when its piece is missing, so a promo
        // without a trigger item, tier, reward SKU or a catalog product for that team and day is
        // left out; only the first row of each list is used.
        for (h in discountDao.activeCombos("bxgy", today, teamId)) {
            val trig = discountDao.itemSkusOf(h.id).firstOrNull() ?: continue
            val tier = discountDao.tiersOf(h.id).firstOrNull() ?: continue
            val rewardSku = discountDao.skusOf(h.id).firstOrNull()?.sku ?: continue
            val prod = catalog.findBySku(rewardSku, teamId, today) ?: continue
            out += ActiveBxgy(
                id           = h.id, name         = h.name,
                triggerSku   = trig, buyQty       = tier.fromQty,
                rewardSku    = rewardSku,
                rewardName   = prod.fullName, rewardUnit = prod.unit, rewardIsi = prod.isi,
                getQty       = tier.potongan.toDouble(),
            )
        }
        // Result order follows the order returned by activeCombos.
        return out
    }

    /** Daftar promo tebus. */
    fun tebusFlow(): Flow<List<DiscountRow>> = discountDao.tebusFlow()

    /*
     * Reads and writes "tebus" promos, where buying trigger products unlocks another product at a set
     * redemption price. tebusDetail puts together the header, groups, trigger items and the first
     * redemption row and tier into a TebusDetail. Catalog lookups use the "umum" price group and
     * today's date. saveTebus checks its inputs and builds the header and child rows under one id. It
     * then gives them, with an outbox row, to discountDao.saveFull in a single call.
     */
    /** Detail 1 promo tebus. null bila promo tak ada. */
    suspend fun tebusDetail(id: String): TebusDetail? {
        // No other lookup runs when the header is missing.
        val h = discountDao.byId(id) ?: return null
        val groups = discountDao.groupsOf(id)
        // A trigger SKU missing from the catalog falls back to the SKU as its name, an empty unit
        // and a price of 0.
        val items = discountDao.itemSkusOf(id).map { sku ->
            val produk = catalog.findBySku(sku, "umum", Fmt.today())
            DiscountItemDraft(sku, produk?.fullName ?: sku, produk?.unit ?: "", produk?.price ?: 0L, 0L)
        }
        // Only the first redemption row and the first tier are read. tebusPrice comes from the
        // row's diskon field, which saveTebus fills with the redemption price.
        val tebusItem = discountDao.skusOf(id).firstOrNull()
        val tebusProduk = tebusItem?.let { catalog.findBySku(it.sku, "umum", Fmt.today()) }
        val tier = discountDao.tiersOf(id).firstOrNull()
        return TebusDetail(
            id = h.id,
            name = h.name,
            start = h.start,
            end = h.end,
            status = h.status,
            teamIds = groups,
            triggers = items,
            tebusSku = tebusItem?.sku ?: "",
            tebusName = tebusProduk?.fullName ?: tebusItem?.sku ?: "",
            tebusUnit = tebusProduk?.unit ?: "",
            tebusPrice = tebusItem?.diskon ?: 0L,
            maxQty = tier?.fromQty ?: 1.0,
        )
    }

    suspend fun saveTebus(
        id: String?,
        name: String,
        start: String,
        end: String?,
        teamIds: List<String>,
        triggerSkus: List<String>,
        tebusSku: String,
        tebusPrice: Long,
        maxQty: Double,
    ): Result<Unit> {
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama promo wajib diisi"))
        if (teamIds.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu grup pelanggan"))
        // Blank and repeated trigger SKUs are dropped before the empty check, so ["A", "", "A"]
        // becomes ["A"].
        val syarat = triggerSkus.filter { it.isNotBlank() }.distinct()
        if (syarat.isEmpty()) return Result.failure(IllegalArgumentException("Pilih minimal satu produk syarat"))
        if (tebusSku.isBlank()) return Result.failure(IllegalArgumentException("Pilih produk tebusan"))
        if (tebusPrice <= 0) return Result.failure(IllegalArgumentException("Harga tebus harus lebih dari 0"))
        // A maxQty of zero or below is stored as 1.0.
        val qty = if (maxQty <= 0) 1.0 else maxQty

        val now = Fmt.now()
        val actualId = id ?: Fmt.uuid()
        // A new id gets status 1, an empty keterangan and createdAt now. An edit keeps these from
        // the stored row, or uses the same defaults if that row is not found.
        val existing = id?.let { discountDao.byId(it) }
        val h = DiscountEntity(
            id = actualId,
            name = name.trim(),
            tab = "tebus",
            skema = "tebus",
            jenisPotongan = "value",
            start = start,
            end = end,
            status = existing?.status ?: 1,
            keterangan = existing?.keterangan ?: "",
            createdAt = existing?.createdAt ?: now,
            updatedAt = now
        )

        // Child rows get fresh uuids on every save. The quantity in the value row is what
        // tebusDetail reads back as fromQty.
        val cSkus = listOf(DiscountSkuEntity(Fmt.uuid(), actualId, tebusSku, tebusPrice))
        val cItems = syarat.map { DiscountItemEntity(Fmt.uuid(), actualId, it) }
        val cVals = listOf(DiscountValueEntity(Fmt.uuid(), actualId, qty, null, 0L))
        val cGrps = teamIds.distinct().map { DiscountGroupEntity(actualId, it) }

        val outboxId = Fmt.uuid()
        // The payload is built from the same objects passed to saveFull, so the outbox entry
        // matches the stored rows.
        val payload = comboPayload(h, cSkus, cItems, cVals, cGrps)
        val outbox = OutboxEntity(id = outboxId, entity = "discount", entityId = actualId, payload = payload, createdAt = now)
        discountDao.saveFull(h, cSkus, cItems, cVals, cGrps, outbox)
        return Result.success(Unit)
    }

    /*
     * Reads point-of-sale data through three DAOs and reshapes it for callers: tebus reward offers
     * built from discount combos and catalog rows, product edit bundles, per-SKU price maps, and a
     * JSON string for one combo. Each method stands alone, and no state is kept between calls beyond
     * the injected DAOs.
     */
    // Active "tebus" combos of the team on the given day. A combo is skipped when it has no
    // item SKUs, no reward line or no catalog row for the reward SKU.
    suspend fun activeTebusOffers(teamId: String, today: String): List<ActiveTebus> {
        val out = mutableListOf<ActiveTebus>()
        // Only combos of the "tebus" kind that are active for this team on the given day are
        // visited.
        for (c in discountDao.activeCombos("tebus", today, teamId)) {
            // Converting to a set drops duplicate item SKUs, so an item listed twice counts once.
            val items = discountDao.itemSkusOf(c.id).toSet()
            if (items.isEmpty()) continue
            // Only the first SKU line is used as the reward; any further lines are ignored.
            val gift = discountDao.skusOf(c.id).firstOrNull() ?: continue   // reward line
            // The lookup uses the same team and day, so a reward SKU with no catalog row for that
            // day drops the whole combo.
            val giftRow = catalog.findBySku(gift.sku, teamId, today) ?: continue
            // Buys-to-trigger from the combo's first tier; 1 when missing or not positive.
            val qty = discountDao.tiersOf(c.id).firstOrNull()?.fromQty ?: 1.0
            // Example: a first tier with fromQty 3.0 gives qty 3.0, while fromQty 0.0 gives 1.0.
            out += ActiveTebus(
                c.id,
                c.name,
                items,
                gift.sku,
                // Name, unit and isi from the gift's own catalog row.
                giftRow.fullName,
                giftRow.unit,
                giftRow.isi,
                gift.diskon,
                if (qty > 0) qty else 1.0,
            )
        }
        // Results keep the order in which activeCombos returned the combos.
        return out
    }

    // Hand-rolled JSON payload of one combo with its SKUs, items, values and groups.
    private fun comboPayload(
        h: DiscountEntity,
        skus: List<DiscountSkuEntity>,
        items: List<DiscountItemEntity>,
        values: List<DiscountValueEntity>,
        groups: List<DiscountGroupEntity>,
    ): String {
        fun esc(s: String) = jsonEscape(s)
        val skusJ = skus.joinToString(",") { """{"sku":"${esc(it.sku)}","diskon":${it.diskon}}""" }
        val itemsJ = items.joinToString(",") { """"${esc(it.sku)}"""" }
        val valuesJ = values.joinToString(",", transform = ComboPayloadValueJson)
        val groupsJ = groups.joinToString(",") { """"${esc(it.teamId)}"""" }
        // A missing end date becomes a bare JSON null; any other end date is quoted.
        val end = if (h.end == null) "null" else "\"${h.end}\""
        // Status is written unquoted, while the other header fields are quoted.
        return """{"id":"${h.id}","name":"${esc(h.name)}","tab":"${h.tab}","skema":"${h.skema}",""" +
            """"jenis_potongan":"${h.jenisPotongan}","status":${h.status},"start":"${h.start}",""" +
            """"end":$end,"groups":[$groupsJ],"items":[$itemsJ],"skus":[$skusJ],"values":[$valuesJ]}"""
    }

    suspend fun loadProduct(id: String): ProductEdit? {
        // Returns null when no product row exists, and then the unit and variant queries never
        // run.
        val p = productDao.productById(id) ?: return null
        return ProductEdit(p, productDao.unitsForProduct(id), productDao.variantsOf(id))
    }

    // Prices of a product's price groups: SKU -> (team id -> price).
    suspend fun priceGroupsOf(productId: String): Map<String, Map<String, Long>> =
        catalog.priceGroupsOfProduct(productId).groupBy { it.sku }.mapValues { (_, r) ->
            r.associate { it.teamId to it.price }
        }

    /*
     * Validates a product form and persists the product with one stock row per unit, its variants and
     * its per-team group prices. Checks run first (name, free-tier limit, units, unit sizes, SKU
     * ownership), and every failure returns before anything is written. Saving then follows a fixed
     * order: the product with its stock rows, then variants, then group prices, which are deleted and
     * re-inserted.
     */
    /**
     * Product, stock and variant rows go through productDao, while group-price rows go through
     * catalog.
     */
    /**
     * Simpan produk (tambah/edit) beserta satuan, varian, dan harga grup.
     * Satuan dengan isi terkecil menjadi satuan dasar.
     */
    suspend fun saveProduct(form: ProductForm): Result<Unit> {
        // Failures come back as Result.failure carrying a user-facing message instead of being
        // thrown.
        if (form.name.isBlank()) {
            return Result.failure(IllegalArgumentException("Nama produk wajib diisi"))
        }

        // Batasi produk baru untuk versi gratis; edit tetap diizinkan.
        if (form.id == null && !LicenseController.isFull() && productCount() >= 15) {
            // The limit applies only to new products (null id). With 14 products saved, a new one
            // is accepted; with 15, it is refused.
            return Result.failure(IllegalStateException("Versi gratis maksimal 15 produk. Aktifkan lisensi (Akun \u2192 Lisensi) untuk produk tak terbatas."))
        }

        // Produk non-stok: hanya satuan pertama dipakai, tanpa nama satuan dan dengan isi 1.
        val lines = if (form.trackStock) {
            // Unit rows with blank names are dropped and order is kept, and that order later
            // becomes sort.
            form.units.filter { it.unit.isNotBlank() }
        } else {
            // Only the first row is kept, so its price is the product's only price. An empty units
            // list leaves lines empty.
            form.units.take(1).map { it.copy(unit = "", isi = 1.0) }
        }
        // The empty case gets a message that depends on the mode, since a non-stock form has no
        // unit names to miss.
        if (lines.isEmpty()) {
            val msg = if (form.trackStock) "Minimal satu satuan" else "Produk wajib punya harga"
            return Result.failure(IllegalArgumentException(msg))
        }

        if (form.trackStock) {
            // forEach is inline, so the return inside the lambda exits saveProduct itself.
            lines.forEach { line ->
                if (line.isi <= 0) {
                    return Result.failure(IllegalArgumentException("Isi satuan harus lebih dari 0"))
                }
            }
        }

        val productId = form.id ?: Fmt.uuid()
        val now = Fmt.now()
        // For unit sizes 1, 12 and 12, base is 1, and the size-1 row becomes the base unit.
        val base = lines.minOf { it.isi }

        // Satuan dasar = satuan dengan isi terkecil.
        val baseLine = lines.firstOrNull { it.isi == base } ?: lines.first()

        // ---- cek SKU yang sudah dipakai produk lain ----
        lines.forEach { line ->
            val skuStr = line.sku?.trim() ?: ""
            // Blank SKUs are skipped here because they get generated later. When editing, SKUs
            // owned by this same productId pass.
            if (skuStr.isNotBlank()) {
                val existingOwner = productDao.skuProductId(skuStr)
                if (existingOwner != null && existingOwner != productId) {
                    return Result.failure(IllegalStateException("SKU \"$skuStr\" sudah dipakai produk lain"))
                }
            }
        }

        val categories = categoriesOnce()
        // Category matching ignores case. With no match, category_id is null, but the category
        // text is still stored.
        val catId = categories.find { it.name.equals(form.category, ignoreCase = true) }?.id

        // ---- tim default; harga grupnya tidak disimpan ----
        val defaultTeamId = teams().find { it.isDefault }?.id ?: "umum"

        // SKU lama dari produk yang diedit, untuk membersihkan harga grup.
        val existingSkus = form.id?.let { productDao.unitsForProduct(it).map { u -> u.sku } } ?: emptyList()

        val productEntity = ProductEntity(
            id = productId,
            name = form.name.trim(),
            categoryId = catId,
            category = form.category.ifBlank { "Lainnya" },
            image = form.image,
            baseUnit = baseLine.unit,
            baseQty = form.baseQty,
            minStock = form.minStock.coerceAtLeast(0.0),
            trackStock = form.trackStock,
            updatedAt = now,
        )

        // Satu baris [StockEntity] per satuan; SKU kosong dibuat otomatis.
        val stockEntities = lines.mapIndexed { i, u ->
            val finalSku = u.sku?.trim()?.ifBlank { null } ?: generateSku()
            // Every row whose isi equals base is flagged isBase, so equal smallest sizes yield
            // more than one base row. searchText joins the SKU and the untrimmed name in upper
            // case.
            StockEntity(
                sku = finalSku,
                productId = productId,
                fullName = form.name.trim(),
                category = form.category.ifBlank { "Lainnya" },
                unit = u.unit.trim().uppercase(),
                isi = u.isi,
                price = u.price.coerceAtLeast(0),
                cost = u.cost.coerceAtLeast(0),
                isBase = u.isi == base,
                sort = i,
                searchText = "$finalSku ${form.name}".uppercase(),
                updatedAt = now,
            )
        }

        productDao.saveProduct(productEntity, stockEntities)

        // ---- Varian Produk ----
        val validVariants = form.variants.filter { it.name.isNotBlank() }
        val variantEntities = validVariants.mapIndexed { i, v ->
            ProductVariantEntity(
                id = Fmt.uuid(),
                productId = productId,
                name = v.name.trim(),
                priceDelta = v.priceDelta,
                sort = i
            )
        }
        // The productId and the full list, possibly empty, are passed on every save.
        productDao.saveVariants(productId, variantEntities)

        // ---- harga grup ----
        // Hapus harga grup untuk SKU lama dan baru, lalu simpan ulang.
        val skusToClean = (existingSkus + stockEntities.map { it.sku })
            .distinct()

        // Old and new SKUs are both cleaned. For an edit changing SKUs A,B to B,C, prices for A, B
        // and C are deleted.
        catalog.deletePriceGroups(skusToClean)
        // lines[idx] lines up with stock because stockEntities was built by mapIndexed over lines.
        val priceGroups = stockEntities.flatMapIndexed { idx, stock ->
            val unitLine = lines[idx]
            // Tim default dan harga <= 0 dilewati.
            val filtered = unitLine.groupPrices.filterNot { (tid, v) -> tid == defaultTeamId || v <= 0 }
            filtered.map { (tid, v) ->
                PriceGroupEntity(
                    sku = stock.sku,
                    teamId = tid,
                    price = v,
                )
            }
        }
        // The upsert is skipped when every group price was filtered out.
        if (priceGroups.isNotEmpty()) {
            catalog.upsertPriceGroups(priceGroups)
        }

        return Result.success(Unit)
    }

    /*
     * Imports spreadsheet rows as products. Rows are grouped by trimmed, case-insensitive name in
     * first-seen order. Each group then creates any missing category and units, becomes one product
     * form with one unit line per row, and is saved. Known category and unit names are loaded once and
     * updated after each save, so later groups don't create them again. A failure in one group is
     * recorded and the import moves on to the next group.
     */
    /**
     * Impor produk dari Excel ke database.
     *
     * Urutan per nama produk:
     *   1) pastikan kategori ada (kalau belum → tambah saat itu juga)
     *   2) pastikan tiap satuan ada (kalau belum → tambah saat itu juga)
     *   3) simpan produk + seluruh satuan sekaligus; stok dan stok minimum diambil
     *      dari baris dengan isi terkecil (isi <= 0 dianggap 1).
     *
     * @param rows    hasil ExcelProducts.readRows dari UI.
     * @param onProgress dipanggil (diproses, total) agar UI bisa tampil progres.
     * @return ringkasan hasil untuk ditampilkan ke user.
     */
    suspend fun importProductsFromExcel(
        rows: List<ExcelProducts.Row>,
        onProgress: ((Int, Int) -> Unit)?,
    ): ImportResult {
        var inserted = 0
        val errors = ArrayList<String>()

        // Categories are compared in lowercase and units in uppercase, both with Locale.ROOT. So
        // "Minuman" matches "minuman" and "pcs" matches "PCS" whatever the device locale is.
        val knownCategories = categoriesOnce().map { it.name.lowercase(Locale.ROOT) }.toMutableSet()
        val knownUnits = unitsOnce().map { it.name.uppercase(Locale.ROOT) }.toMutableSet()

        // Kelompokkan baris per nama produk (tanpa beda huruf besar/kecil)
        val groups = LinkedHashMap<String, MutableList<ExcelProducts.Row>>()
        for (row in rows) {
            // Rows with a blank name are dropped before grouping, so they count neither in the
            // total nor in the errors.
            if (row.name.isBlank()) continue
            val key = row.name.trim().lowercase(Locale.ROOT)
            groups.getOrPut(key) { ArrayList() }.add(row)
        }

        // The total counts product groups, not rows: rows named "Teh" and " teh " make one
        // product.
        val total = groups.size
        var done = 0
        // Reporting (0, total) first lets the UI size its progress display before any save.
        onProgress?.invoke(0, total)

        for ((_, group) in groups) {
            // A group's list is only created when a row is added to it, so first() never meets an
            // empty group.
            val head = group.first()
            try {
                // Only the first row with a non-blank category sets the category; the other rows'
                // categories are ignored.
                val category = group.firstOrNull { it.category.isNotBlank() }?.category ?: "Lainnya"
                if (!knownCategories.contains(category.lowercase(Locale.ROOT))) {
                    saveCategory(null, category)
                    knownCategories.add(category.lowercase(Locale.ROOT))
                }

                val units = group.map { r ->
                    val unit = r.unit.ifBlank { "PCS" }
                    if (!knownUnits.contains(unit.uppercase(Locale.ROOT))) {
                        saveUnit(null, unit)
                        knownUnits.add(unit.uppercase(Locale.ROOT))
                    }
                    UnitLine(
                        r.sku.ifBlank { null },
                        unit,
                        if (r.isi <= 0.0) 1.0 else r.isi,
                        r.price,
                        r.cost,
                        r.groupPrices,
                    )
                }

                // Satuan dasar = baris dengan isi terkecil
                val base = group.minByOrNull { if (it.isi <= 0.0) 1.0 else it.isi } ?: head
                // The name comes from the first row, untrimmed. Stock comes only from the base
                // row: with rows of isi 12 and 1, the isi 1 row supplies stock and minStock.
                val form = ProductForm(null, head.name, category, base.stock, base.minStock, units)

                val result = saveProduct(form)
                val failure = result.exceptionOrNull()
                if (failure != null) {
                    errors.add("${head.name}: ${failure.message}")
                } else {
                    inserted++
                }
            } catch (e: Exception) {
                errors.add(head.name + ": " + e.message)
            }
            // done also advances for failed groups, so the last callback is always (total, total).
            done++
            onProgress?.invoke(done, total)
        }

        // Failed is total minus inserted, which equals errors.size, because each group adds
        // exactly one error or one insert.
        return ImportResult(total, inserted, total - inserted, errors)
    }

    /*
     * Handles product soft-deletion, customer master edits and cashier saldo top-ups over local DAOs.
     * Each write lands in local storage first and is then queued to an outbox under a kind such as
     * 'customer' or 'saldo_topup'. An optional RemoteGate, held in a volatile field, gets top-ups
     * reported to it before any local change and is kicked afterwards to start syncing.
     */
  /**
   * Soft delete product: stamp deleted_at, bersihkan index cari, tombstone
   * stocks-nya, tombstone price_groups per-unit.
   */
  suspend fun deleteProduct(id: String) {
    // One timestamp is shared so the product and its stocks carry the same deleted_at.
    val now = Fmt.now()
    // SKUs are collected first because price groups are tombstoned by SKU after the product rows
    // are marked; an empty list skips that step.
    val units = productDao.unitsForProduct(id).map { it.sku }
    productDao.unindexProduct(id)
    productDao.softDeleteProduct(id, now)
    productDao.softDeleteStocksOfProduct(id, now)
    if (units.isNotEmpty()) catalog.deletePriceGroups(units)
  }

  /** SKU acak 12-digit; cadangan berbasis waktu setelah 10 percobaan bentrok. */
  private suspend fun generateSku(): String {
    // Up to ten random 12-digit candidates, each accepted only when skuExists returns 0.
    repeat(10) {
      val sku = (1..12).map { ('0'..'9').random() }.joinToString("")
      if (productDao.skuExists(sku) == 0) return sku
    }
    // Millis (13 digits) plus three random digits gives 16 characters, and takeLast(12) drops the
    // first four.
    return (System.currentTimeMillis().toString() + (100..999).random()).takeLast(12)
  }

  suspend fun searchCustomers(keyword: String): List<CustomerEntity> =
    customers.search(keyword.trim())

  fun customersFlow(keyword: String): Flow<List<CustomerEntity>> =
    customers.customersFlow(keyword.trim())

  /**
   * Tambah/ubah master pelanggan: simpan dulu ke lokal, lalu antrekan ke outbox
   * 'customer'. saldo/poin TIDAK ikut disentuh.
   */
  suspend fun saveCustomer(
    id: String?, name: String, phone: String?, email: String?, teamId: String?,
  ): Result<Unit> {
    if (name.isBlank()) {
      return Result.failure(IllegalArgumentException("Nama pelanggan wajib diisi"))
    }
    // A null or unknown id leaves existing null, so teamId falls back to "umum" and points and
    // saldo start at 0; a fresh uuid is made only when id is null.
    val existing = id?.let { customers.byId(it) }
    val entity = CustomerEntity(
      id = id ?: Fmt.uuid(),
      name = name.trim(),
      phone = phone?.trim()?.takeIf { it.isNotBlank() },
      email = email?.trim()?.takeIf { it.isNotBlank() },
      teamId = teamId ?: existing?.teamId ?: "umum",
      points = existing?.points ?: 0,
      saldo = existing?.saldo ?: 0,      // PRESERVE saldo/poin
      updatedAt = Fmt.now(),
      deletedAt = existing?.deletedAt,
      true,
    )
    // The local upsert comes before enqueue, so the outbox entry always follows a saved row.
    customers.upsert(entity)
    enqueue("customer", entity.id, customerPayload(entity))
    return Result.success(Unit)
  }

  /**
   * Top-up saldo pelanggan dari kasir. Bila uplink tersedia, ledger dilaporkan
   * ke server dulu; lalu saldo ditulis di lokal dan operasi masuk outbox
   * 'saldo_topup'.
   */
  suspend fun topUpSaldo(
    customerId: String, amount: Long, note: String = "Top-up saldo",
  ): Result<Unit> {
    // The id "umum" is refused before any ledger report or write.
    if (customerId == "umum") {
      return Result.failure(IllegalArgumentException("Pelanggan umum tidak punya saldo"))
    }
    if (amount <= 0) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
    val now = Fmt.now()
    val existing = customers.byId(customerId)
    val customerName = existing?.name ?: ""

    // The same id goes to the server ledger row and to moveSaldo.
    val topId = Fmt.uuid()
    val g = remote
    if (g != null) {
      // Lapor ledger ke server dulu; bila gagal, top-up ditolak.
      try {
        // The reported balance is the local saldo plus amount, e.g. 50000 + 20000 = 70000; a
        // missing customer counts as 0.
        g.applyLedger(
          listOf(
            LedgerEntity(
              topId, customerId, customerName, "SALDO", "TOPUP", amount,
              (existing?.saldo ?: 0L) + amount, "topup", note = note, createdAt = now,
            ),
          ),
        )
      } catch (e: Exception) {
        // Returning here happens before moveSaldo, so a failed report leaves local saldo
        // untouched.
        return Result.failure(
          IllegalStateException(
            "Top-up saldo wajib tersambung ke server. ${e.message.orEmpty()}".trim(),
          ),
        )
      }
    }
    moveSaldo(customerId, customerName, amount, "TOPUP", "topup", null, null, note, now, topId)
    // Picu sinkronisasi.
    remote?.kick()
    // The outbox operation gets its own id, distinct from topId.
    val topupOpId = Fmt.uuid()
    // Only note is escaped; customerId and now are inserted into the JSON as they are.
    val payload = "{\"customer_id\":\"$customerId\",\"amount\":$amount," +
      "\"note\":\"${jsonEscape(note)}\",\"created_at\":\"$now\"}"
    enqueue("saldo_topup", topupOpId, payload)
    return Result.success(Unit)
  }

    /*
     * Keeps a local store of customers, suppliers and purchases, and works out default buy costs for
     * SKUs. Edits to customers and suppliers write the local row first, then queue an outbox entry
     * whose JSON payload carries the change for a later sync. Deletes are soft: a row gets a deletion
     * timestamp rather than being removed. Buy-cost lookups prefer the last purchase cost, then the
     * product's cost, then zero.
     */
    private fun customerPayload(c: CustomerEntity): String =
        """{"id":"${c.id}","name":"${jsonEscape(c.name)}","phone":"${c.phone ?: ""}","email":"${c.email ?: ""}","team_id":"${c.teamId ?: ""}"}"""

    suspend fun deleteCustomer(id: String) {
        // Pelanggan default "umum" tidak bisa dihapus
        if (id == "umum") return
        // The local soft delete runs before the delete is queued, so the row is already marked
        // when the outbox entry is written.
        customers.softDelete(id, Fmt.now())
        enqueue("customer_delete", id, """{"id":"$id"}""")
    }

    // ===== Supplier =====
    /** Daftar supplier offline, difilter dengan [keyword]. */
    fun suppliersFlow(keyword: String): Flow<List<SupplierEntity>> =
        supplierDao.suppliersFlow(keyword.trim())

    suspend fun suppliersOnce(): List<SupplierEntity> = supplierDao.all()

    /** Buat supplier baru / ubah supplier:
     *  UUID client-generated → outbox (sync 'supplier'). */
    suspend fun saveSupplier(
        id: String?, name: String, phone: String?, address: String?,
    ): Result<Unit> {
        // A blank name fails before any read or write, so nothing is stored or queued.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama supplier wajib diisi"))
        // Only an existing row's deletedAt is carried over, so editing a soft-deleted supplier
        // leaves it deleted; a null or unknown id gives null.
        val existing = id?.let { supplierDao.byId(it) }
        // A null id creates a new supplier with a fresh UUID; an all-space phone or address is
        // stored as null.
        val s = SupplierEntity(
            id = id ?: Fmt.uuid(),
            name = name.trim(),
            phone = phone?.trim()?.ifBlank { null },
            address = address?.trim()?.ifBlank { null },
            updatedAt = Fmt.now(),
            deletedAt = existing?.deletedAt,
            dirty = true,
        )
        // The row is upserted before its outbox entry, so the queued payload matches what is
        // stored locally.
        supplierDao.upsert(s)
        // Push ke outbox
        supplierDao.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(), entity = "supplier", entityId = s.id,
                payload = supplierPayload(s), createdAt = Fmt.now(),
            )
        )
        return Result.success(Unit)
    }

    suspend fun deleteSupplier(id: String) {
        // The soft delete is recorded locally, and its outbox payload carries only the id.
        supplierDao.softDelete(id, Fmt.now())
        supplierDao.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(), entity = "supplier_delete", entityId = id,
                payload = """{"id":"$id"}""", createdAt = Fmt.now(),
            )
        )
    }

    /**
     * The name goes under the key "supplier" rather than "name", and the name and address pass
     * through jsonEscape.
     */
    private fun supplierPayload(s: SupplierEntity): String =
        """{"id":"${s.id}","supplier":"${jsonEscape(s.name)}","phone":"${s.phone ?: ""}","address":"${jsonEscape(s.address ?: "")}"}"""

    // ===== Pembelian (Stok Masuk) =====
    /** Riwayat pembelian terbaru (lokal). */
    fun purchasesFlow(): Flow<List<PurchaseEntity>> = purchaseDao.recentFlow()

    suspend fun purchaseItems(id: String): List<PurchaseItemEntity> =
        purchaseDao.itemsOf(id)

    /** Harga beli terakhir SKU. Null = belum ada pembelian. */
    suspend fun lastPurchaseCost(sku: String): Long? = purchaseDao.lastCost(sku)

    /**
     * Default `buy_cost` untuk satu SKU:
     * urutan prioritas → pembelian terakhir → `buy_cost` di produk → 0.
     */
    suspend fun defaultBuyCost(sku: String): Long {
        // A known last purchase cost returns at once, and the product table is not read.
        purchaseDao.lastCost(sku)?.let { return it }
        return catalog.costsForSkus(listOf(sku)).firstOrNull()?.cost ?: 0L
    }

    /** Harga beli default per SKU: pembelian terakhir → `buy_cost` di produk → 0. */
    suspend fun buyCosts(skus: List<String>): Map<String, Long> {
        // An empty list returns without touching either DAO.
        if (skus.isEmpty()) return emptyMap()
        val fromProducts: Map<String, Long> =
            catalog.costsForSkus(skus).associate { it.sku to it.cost }
        // One catalog query covers all SKUs, but lastCost runs once per SKU. For example, if A's
        // last purchase was 5000 and B has only a product cost of 3000, the result is {A=5000,
        // B=3000}, and a SKU with neither maps to 0.
        return skus.associateWith { s ->
            purchaseDao.lastCost(s) ?: fromProducts[s] ?: 0L
        }
    }

    /** Riwayat pembelian SKU (lokal). */
    suspend fun purchaseHistoryOf(sku: String): List<PurchaseHistoryRow> =
        purchaseDao.historyOf(sku)

    /** Harga beli per supplier untuk satu SKU (lokal). */
    suspend fun supplierPricesOf(sku: String): List<SupplierPriceRow> =
        purchaseDao.supplierPricesOf(sku)

    /*
     * Records supplier purchases and later debt payments, turning each request into entity rows that
     * go to the purchase DAO in one commit call. savePurchase checks the lines, numbers the invoice
     * from a per-day counter kept in settings, and builds the purchase, item, stock-movement, outbox
     * and optional cash-out rows. payPurchaseDebt reads an existing purchase, caps the payment at what
     * is still owed and records the cash outflow.
     */
    /**
     * Team lists are read through the catalog DAO, and all purchase data goes through the purchase
     * DAO.
     */
    // ── pembelian / PO ──────────────────────────────────────────
    suspend fun savePurchase(
        supplierId: String?,
        supplierName: String,
        note: String,
        items: List<PurchaseItemDraft>,
        paidAmount: Long,
        accountId: String?,
    ): Result<PurchaseResult> {
        // Lines with a blank SKU or a quantity of zero or less are dropped without notice, and the
        // call fails only when no lines remain.
        val valid = items.filter { it.sku.isNotBlank() && it.qty > 0 }
        if (valid.isEmpty()) return Result.failure(IllegalArgumentException("Tambah minimal satu produk"))
        val now = Fmt.now()
        val today = Fmt.today()
        // Nomor urut pembelian direset setiap ganti hari.
        val seq = if (setting("purchase-date", "") == today)
            (setting("purchase-seq", "0").toIntOrNull() ?: 0) + 1 else 1
        putSetting("purchase-seq", seq.toString()); putSetting("purchase-date", today)
        val purchaseId = Fmt.uuid()
        val subTotal = valid.sumOf { (it.cost * it.qty).toLong() }
        // The payment is clamped to the subtotal. With a subtotal of 150000, a payment of 200000
        // becomes 150000 and the status is PAID, while 50000 leaves it DEBT. A negative amount
        // becomes 0.
        val paid = paidAmount.coerceIn(0L, subTotal)
        val purchase = PurchaseEntity(
            id = purchaseId, invoiceNo = Fmt.purchaseNo(today, seq),
            supplierId = supplierId, supplierName = supplierName, note = note.trim(),
            subTotal = subTotal, paidAmount = paid,
            status = if (paid >= subTotal) "PAID" else "DEBT", createdAt = now
        )
        val pItems = valid.map { l ->
            PurchaseItemEntity(Fmt.uuid(), purchaseId, l.sku, l.name, l.unit,
                l.isi, l.qty, l.cost, (l.cost * l.qty).toLong())
        }
        // Stock rises by qty times isi, so 3 at an isi of 12 adds 36.
        val moves = valid.map { l ->
            StockMovementEntity(
                id = Fmt.uuid(), sku = l.sku, productId = productDao.skuProductId(l.sku) ?: "",
                refId = purchaseId, refType = "purchase", transactionType = "PENERIMAAN",
                qtyIn = l.qty * l.isi, price = l.cost, createdAt = now
            )
        }
        val payload = purchasePayload(purchase, pItems)
        val outbox = OutboxEntity(Fmt.uuid(), "purchase", purchaseId, payload, createdAt = now)
        // Pembelian tunai (DP) → otomatis jadi pengeluaran kas.
        val cashMove = if (paid > 0 && !accountId.isNullOrBlank()) CashMovementEntity(
            id = Fmt.uuid(), accountId = accountId, type = "OUT", category = "Pembelian",
            amount = paid, note = "Pembelian ${purchase.invoiceNo}" +
                    (supplierName.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            createdAt = now
        ) else null
        purchaseDao.commitPurchase(purchase, pItems, moves, outbox, now, cashMove)
        return Result.success(PurchaseResult(purchase, pItems))
    }

    suspend fun payPurchaseDebt(purchaseId: String, amount: Long, accountId: String): Result<Unit> {
        if (accountId.isBlank()) return Result.failure(IllegalArgumentException("Pilih akun sumber dana"))
        if (amount <= 0) return Result.failure(IllegalArgumentException("Nominal harus lebih dari 0"))
        val p = purchaseDao.purchaseById(purchaseId) ?: return Result.failure(IllegalStateException("Pembelian tidak ditemukan"))
        // A subtotal of 150000 with 50000 already paid leaves 100000 owed. A request for 120000
        // then pays 100000, and the status becomes PAID.
        val remaining = (p.subTotal - p.paidAmount).coerceAtLeast(0)
        if (remaining <= 0) return Result.failure(IllegalStateException("Pembelian ini sudah lunas"))
        val pay = amount.coerceAtMost(remaining)
        val newPaid = p.paidAmount + pay
        val status = if (newPaid >= p.subTotal) "PAID" else "DEBT"
        val now = Fmt.now()
        val cashMove = CashMovementEntity(
            id = Fmt.uuid(), accountId = accountId, type = "OUT",
            category = "Bayar Hutang Pembelian", amount = pay,
            note = "Bayar hutang ${p.invoiceNo}" +
                    (p.supplierName.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            createdAt = now
        )
        purchaseDao.commitDebtPayment(purchaseId, newPaid, status, cashMove)
        return Result.success(Unit)
    }

    private fun purchasePayload(p: PurchaseEntity, items: List<PurchaseItemEntity>): String {
        val itemsJson = items.joinToString(",", transform = PurchaseItemJson)
        // Only the supplier name and note go through jsonEscape. The other strings are
        // inserted as they are.
        return """{"id":"${p.id}","invoice_no":"${p.invoiceNo}","supplier_id":"${p.supplierId ?: ""}","supplier":"${jsonEscape(p.supplierName)}","note":"${jsonEscape(p.note)}","sub_total":${p.subTotal},"paid":${p.paidAmount},"status":"${p.status}","created_at":"${p.createdAt}","items":[$itemsJson]}"""
    }

    /**
     * Passes the catalog's team list straight through as a Flow.
     */
    fun teamsFlow(): Flow<List<TeamEntity>> = catalog.teamsFlow()

    /*
     * Manages customer teams, loyalty settings and point movements on top of the catalog, customer and
     * ledger DAOs. Saving a team upserts the row, then passes a JSON payload to enqueue. Deleting is
     * refused for a default team or one that still has customers. Loyalty settings are kept as strings
     * through setting and putSetting. movePoints reads the current balance, applies the delta and
     * writes a POIN ledger row with the resulting balance.
     */
    // ---------- Kelompok pelanggan ----------

    suspend fun saveTeam(id: String?, name: String): Result<Unit> {
        // A blank name fails before anything is read or written; otherwise the name is stored
        // trimmed.
        if (name.isBlank()) return Result.failure(IllegalArgumentException("Nama kelompok wajib diisi"))
        val existing = id?.let { catalog.teamById(it) }
        // isDefault is kept from the stored row, so a new team or an unknown id is saved as
        // non-default.
        val teamId = id ?: Fmt.uuid()
        catalog.upsertTeam(TeamEntity(teamId, name.trim(), existing?.isDefault == true))
        enqueue("team", teamId, """{"id":"$teamId","name":"${jsonEscape(name.trim())}"}""")
        return Result.success(Unit)
    }

    suspend fun deleteTeam(id: String): Result<Unit> {
        // A team that does not exist counts as already deleted, so deleting twice still succeeds.
        val team = catalog.teamById(id) ?: return Result.success(Unit)
        if (team.isDefault) return Result.failure(IllegalArgumentException("Kelompok default tidak bisa dihapus"))
        if (catalog.customersInTeam(id) > 0)
            return Result.failure(IllegalArgumentException("Masih ada pelanggan di kelompok ini"))
        catalog.deleteTeam(id)
        return Result.success(Unit)
    }

    // ---------- Pengaturan poin loyalitas ----------

    suspend fun loyaltyConfig(): LoyaltyConfig = LoyaltyConfig(
        enabled = setting("loyalty-enabled", "0") == "1",
        earnPer = setting("loyalty-earn-per", "1000").toLongOrNull()?.coerceAtLeast(1) ?: 1000,
    )

    suspend fun saveLoyalty(enabled: Boolean, earnPer: Long) {
        putSetting("loyalty-enabled", if (enabled) "1" else "0")
        // Values below 1 are stored as 1, for example 0 or -5 become "1".
        putSetting("loyalty-earn-per", earnPer.coerceAtLeast(1).toString())
    }

    /**
     * Mengubah poin pelanggan (bisa +/-), sekaligus menulis baris buku besar. poinSetelah
     * dihitung dari poin SAAT INI di DB, bukan yang tampil di layar. Delta 0 tidak
     * mengubah apa pun.
     */
    private suspend fun movePoints(
        customerId: String,
        customerName: String,
        delta: Long,
        type: String,
        refType: String,
        refId: String,
        invoiceNo: String,
        note: String,
        now: String,
        id: String = Fmt.uuid(),
    ) {
        // A zero delta leaves the points unchanged and writes no ledger row.
        if (delta == 0L) return
        // The balance is read before addPoints runs, and a missing customer counts as 0. For
        // example, 120 points with a delta of -20 records balanceAfter as 100.
        val current = customers.byId(customerId)?.points ?: 0L
        customers.addPoints(customerId, delta, now)
        ledger.insert(
            LedgerEntity(
                id = id,
                customerId = customerId,
                customerName = customerName,
                kind = "POIN",
                type = type,
                amount = delta,
                balanceAfter = current + delta,
                refType = refType,
                refId = refId,
                invoiceNo = invoiceNo,
                note = note,
                createdAt = now,
            )
        )
    }

    /*
     * Works as the POS data layer over several DAOs. Reports and the cart are exposed as DAO flows
     * without changes. Customer and receivable writes are stored locally together with an outbox
     * record carrying a hand-built JSON payload for later sync. Debt lookups ask the server through
     * the shared, optional RemoteGate when it is online and fall back to local receivables otherwise.
     */
    // Mengubah saldo customer lalu mencatat mutasinya di ledger (kind "SALDO").
    private suspend fun moveSaldo(
        customerId: String,
        customerName: String,
        delta: Long,
        movement: String,
        refKind: String,
        refId: String?,
        invoiceNo: String?,
        note: String,
        nowIso: String,
        baseId: String = Fmt.uuid(),
    ) {
        // A zero delta returns before any write, so no empty SALDO ledger row is created.
        if (delta == 0L) return
        // The balance is read before addSaldo so the ledger can record the post-move balance; a
        // missing customer counts as 0. Example: prev 50000, delta -20000, so balanceAfter is
        // 30000.
        val prev = customers.byId(customerId)?.saldo ?: 0L
        customers.addSaldo(customerId, delta, nowIso)
        // baseId defaults to a fresh uuid, but a caller may pass its own id for the ledger row.
        ledger.insert(
            LedgerEntity(
                id = baseId,
                customerId = customerId,
                customerName = customerName,
                kind = "SALDO",
                type = movement,
                amount = delta,
                balanceAfter = prev + delta,
                refType = refKind,
                refId = refId,
                invoiceNo = invoiceNo,
                note = note,
                createdAt = nowIso,
            )
        )
    }

    /**
     * Ledger satu jenis ([kind]) dalam rentang waktu, sebagai Flow reaktif dari DAO.
     */
    fun ledgerBetweenFlow(kind: String, from: String, to: String): Flow<List<LedgerEntity>> =
        ledger.betweenFlow(kind, from, to)

    /**
     * These report queries pass straight through to their DAOs with no filtering or mapping here.
     */
    fun customersWithDebtFlow(): Flow<List<CustomerDebtRow>> = receivableDao.customersWithDebtFlow()

    fun suppliersWithDebtFlow(): Flow<List<SupplierDebtRow>> = purchaseDao.suppliersWithDebtFlow()

    fun stockValueFlow(): Flow<List<StockProductRow>> = stockDao.stockValueFlow()

    fun expensesByCategoryFlow(from: String, to: String): Flow<List<ExpenseRow>> = session.expensesByCategoryFlow(from, to)

    suspend fun ordersByCustomer(customerId: String): List<OrderEntity> = sales.ordersByCustomer(customerId)

    /** Sumber kebenaran piutang = SERVER. Fallback lokal bila offline atau gagal. */
    suspend fun customerDebt(customerId: String?): Long {
        // A null id and the id "umum" both return 0 without asking the server or the database.
        if (customerId == null || customerId == "umum") return 0L
        // Copying the field once means the null check and the calls use the same gate, even if it
        // is reassigned meanwhile.
        val r = remote
        if (r != null && r.isOnline) {
            // Any Exception from the server is swallowed, so control falls through to the local
            // figure.
            try { return r.customerStatus(customerId).debt } catch (_: Exception) { /* offline/gagal → fallback */ }
        }
        return localDebt(customerId)
    }

    /**
     * The result is clamped at zero, so an outstanding of -5000 reads as 0.
     */
    private suspend fun localDebt(customerId: String): Long =
        receivableDao.outstandingOf(customerId).coerceAtLeast(0L)

    /**
     * Kasir menerima pelunasan hutang di POS.
     * Pembayaran disimpan lokal bersama entri outbox untuk disinkronkan.
     */
    suspend fun payReceivable(customerId: String, customerName: String, amount: Long, note: String): Result<Unit> {
        // Zero or negative amounts fail before anything is written.
        if (amount <= 0) {
            return Result.failure(IllegalArgumentException("Nominal pembayaran harus lebih dari 0"))
        }
        // One timestamp is shared by the payment row, the outbox row and the payload's created_at.
        val now = Fmt.now()
        val payment = ReceivablePaymentEntity(
            id = Fmt.uuid(),
            customerId = customerId,
            customerName = customerName,
            amount = amount,
            note = note.trim(),
            createdAt = now,
        )
        val ob = OutboxEntity(
            id = Fmt.uuid(),
            entity = "receivable_payment",
            entityId = payment.id,
            payload = """{"id":"${payment.id}","customer_id":"$customerId","amount":$amount,"note":"${jsonEscape(note)}","created_at":"$now"}""",
            createdAt = now,
        )
        // The payment and its outbox entry go to the DAO in a single call.
        receivableDao.commitPayment(payment, ob)
        return Result.success(Unit)
    }

    suspend fun addCustomer(name: String, phone: String?, email: String?, teamId: String?): CustomerEntity {
        // Blank phone or email is stored as null.
        val entity = CustomerEntity(id = Fmt.uuid(), name = name.trim(), phone = phone?.trim()?.takeIf { it.isNotBlank() }, email = email?.trim()?.takeIf { it.isNotBlank() }, teamId = teamId, updatedAt = Fmt.now())
        customers.upsert(entity)
        // The payload carries id, name and phone, with a null phone sent as an empty string; email
        // is not included.
        enqueue("customer", entity.id, """{"id":"${entity.id}","name":"${jsonEscape(entity.name)}","phone":"${jsonEscape(entity.phone ?: "")}"}""")
        return entity
    }

    // ── POS ───────────────────────────────────────────────────────────────────────
    fun cartFlow(): Flow<List<CartLineEntity>> = carts.activeFlow()

    /*
     * Mediates between the point-of-sale screens and the cart, product and sales DAOs, turning cart
     * edits into put and delete calls on cart line rows. Drafts (open bills) work by moving lines
     * between the active cart and a draft id rather than copying them, and restoring always empties
     * the active cart first. Sales history is exposed as DAO flows, with search keywords and invoice
     * numbers trimmed and uppercased before lookup.
     */
    /**
     * Merges into an existing active line when both the SKU and the composed name match, adding
     * only qty, so the existing line keeps its stored price and priceDelta is ignored. For
     * example, "Kopi" with variant "Large" becomes "Kopi (Large)", while a blank variant keeps
     * "Kopi". A price of 10000 with a delta of -12000 is clamped to 0.
     */
    suspend fun addToCart(row: ProductRow, qty: Double, variantName: String, priceDelta: Long) {
        val name = if (variantName.isBlank()) row.fullName else "${row.fullName} ($variantName)"
        val price = (row.price + priceDelta).coerceAtLeast(0)
        val existing = carts.activeBySkuAndName(row.sku, name)
        if (existing != null) {
            carts.put(existing.copy(qty = existing.qty + qty))
        } else {
            // New lines go after all current ones because sort is set to maxSort() + 1.
            carts.put(
                CartLineEntity(
                    id = Fmt.uuid(), sku = row.sku, name = name, unit = row.unit, isi = row.isi,
                    qty = qty, price = price, diskon = row.diskon, sort = carts.maxSort() + 1
                )
            )
        }
    }

    suspend fun variantsOf(productId: String): List<ProductVariantEntity> =
        productDao.variantsOf(productId)

    // ---------- Cart line ops ----------
    suspend fun changeQty(line: CartLineEntity, qty: Double) {
        // A quantity of zero or below removes the line instead of storing it.
        if (qty <= 0.0) carts.delete(line.id) else carts.put(line.copy(qty = qty))
    }

    suspend fun changeDiskon(line: CartLineEntity, diskon: Long) {
        // The discount is clamped against the line's current price, so a price of 5000 with a
        // requested discount of 7000 stores 5000, and a negative discount stores 0.
        carts.put(line.copy(diskon = diskon.coerceIn(0, line.price)))
    }

    /** Set harga-satuan baris keranjang (minimal 0). */
    suspend fun changePrice(line: CartLineEntity, price: Long) {
        carts.put(line.copy(price = price.coerceAtLeast(0L)))
    }

    /** Override harga JUAL per item (minimal 0), diskon di-reset 0. */
    suspend fun overrideSellPrice(line: CartLineEntity, price: Long) {
        carts.put(line.copy(price = price.coerceAtLeast(0L), diskon = 0L))
    }

    suspend fun removeLine(line: CartLineEntity) {
        carts.delete(line.id)
    }

    suspend fun clearCart() {
        carts.clearActive()
    }

    /** Ganti satuan: baris diganti dgn snapshot isi/harga/diskon satuan target,
     *  qty tetap. id baru, sort dipertahankan. */
    suspend fun changeUnit(line: CartLineEntity, target: ProductRow) {
        // Deleting and inserting under a new id replaces the line rather than updating it, and qty
        // is carried over without being rescaled by isi.
        carts.delete(line.id)
        carts.put(
            CartLineEntity(
                id = Fmt.uuid(), sku = target.sku, name = target.fullName, unit = target.unit,
                isi = target.isi, qty = line.qty, price = target.price, diskon = target.diskon,
                sort = line.sort
            )
        )
    }

    // ---------- Draft (Open Bill) ----------
    fun draftsFlow(): Flow<List<DraftEntity>> = carts.draftsFlow()

    suspend fun draftLines(id: String): List<CartLineEntity> = carts.linesOfDraft(id)

    /** Simpan keranjang aktif sbg draft (nama+customer), lalu baris keranjang aktif dipindah ke draft. */
    suspend fun saveDraft(
        name: String, customerId: String?, customerName: String?,
        tableId: String?, orderType: String?, total: Long, itemCount: Int
    ) {
        // The same fresh id names the draft row and tags the active lines moved to it.
        val draftId = Fmt.uuid()
        carts.saveDraft(
            DraftEntity(draftId, name, customerId, customerName ?: "Umum", tableId, orderType,
                total, itemCount, Fmt.now())
        )
        carts.moveActiveToDraft(draftId) // pindahkan baris keranjang aktif -> draft
    }

    /** Pulihkan draft: keranjang aktif dikosongkan dulu, lalu baris draft dipindah
     *  ke keranjang aktif, draft dibuang. */
    suspend fun restoreDraft(draft: DraftEntity) {
        carts.clearActive()                       // kosongkan keranjang aktif
        carts.restoreDraftToActive(draft.id)      // pindahkan baris draft -> active
        carts.deleteDraft(draft.id)
    }

    /**
     * Only the draft's own lines are deleted, so the active cart is left as it is.
     */
    suspend fun deleteDraft(draft: DraftEntity) {
        carts.linesOfDraft(draft.id).forEach { carts.delete(it.id) } // buang line draft
        carts.deleteDraft(draft.id)
    }

    // ---------- Riwayat transaksi ----------
    fun pendingOutboxFlow(): Flow<Int> = sales.pendingOutboxFlow()
    /**
     * Fmt.today() is evaluated once when this flow is requested, so the flow keeps reporting that
     * day until it is requested again.
     */
    fun todayTotalFlow(): Flow<Long?> = sales.totalOfDayFlow(Fmt.today())
    /** Omzet hari ini khusus transaksi satu kasir. */
    fun todayTotalForKasirFlow(kasir: String): Flow<Long?> =
        sales.totalOfDayForKasirFlow(kasir, Fmt.today())
    fun recentOrdersFlow(): Flow<List<OrderEntity>> = sales.recentFlow()
    fun recentOrdersByKasirFlow(kasir: String): Flow<List<OrderEntity>> = sales.recentByKasirFlow(kasir)
    /**
     * The keyword is normalized, so " inv-01 " is searched as "INV-01".
     */
    fun searchOrdersFlow(keyword: String): Flow<List<OrderEntity>> =
        sales.searchOrdersFlow(keyword.trim().uppercase())
    /**
     * Uses the same trim and uppercase normalization as the search, so only the normalized invoice
     * number is looked up.
     */
    suspend fun orderByInvoice(invoiceNo: String): OrderEntity? =
        sales.orderByInvoice(invoiceNo.trim().uppercase())

    /*
     * Wraps the sales, receivable and return DAOs, plus an optional remote gate, behind suspend calls
     * for the point-of-sale screens. Voiding an order runs in a fixed order. Stock reversals and an
     * outbox row are committed first. Balance and point reversals for a registered customer follow.
     * The remote gate is kicked last. Server-dependent paths only act when a gate is present.
     */
    /** Ambil nota dari server, lalu baca salinan lokalnya berdasarkan nomor nota. */
    suspend fun orderFromServer(invoiceNo: String): OrderEntity? {
        // Without a gate, the method returns null and makes no local lookup.
        val gate = remote ?: return null
        gate.fetchOrder(invoiceNo.trim())
        // The fetch gets the trimmed number as typed, but the local lookup uppercases it with
        // Locale.ROOT, so " inv-01 " fetches "inv-01" and then reads "INV-01".
        return sales.orderByInvoice(invoiceNo.trim().uppercase(Locale.ROOT))
    }

    /** Nota dibuat di perangkat lain; selalu false bila tidak terhubung ke server. */
    suspend fun isForeignOrder(order: OrderEntity): Boolean =
        remote != null && order.deviceId != device().id

    suspend fun itemsOf(orderId: String): List<OrderItemEntity> = sales.itemsOf(orderId)

    /** Rincian per-metode pembayaran suatu nota. */
    suspend fun orderPayments(orderId: String): List<OrderPaymentEntity> =
        sales.paymentsOf(orderId)

    /** Riwayat transaksi atas kredit/piutang milik konsumen. */
    suspend fun receivablePaymentsOf(customerId: String): List<ReceivablePaymentEntity> =
        receivableDao.paymentsByCustomer(customerId)

    /** Batalkan nota:
     *  • kembalikan stok (movement "void" qty +N),
     *  • untuk konsumen terdaftar: kembalikan SALDO dan POIN yang dipakai,
     *  • tarik kembali POIN yang diperoleh dari belanja sesuai besar nota. */
    suspend fun voidOrder(order: OrderEntity): Result<Unit> {
        // Refusing an already voided order keeps stock and customer balances from being reversed
        // twice.
        if (order.status == "VOID") return Result.failure(IllegalStateException("Nota sudah dibatalkan"))
        val now = Fmt.now()
        val items = sales.itemsOf(order.id)
        // Each item is restored in base units: qty 2 with isi 12 gives qtyIn +24.
        val moves = items.map { i ->
            StockMovementEntity(
                id = Fmt.uuid(), sku = i.sku, productId = productDao.skuProductId(i.sku) ?: "", refType = "void",
                refId = order.id, transactionType = "PEMBATALAN",
                qtyIn = i.qty * i.isi, createdAt = now,
            )
        }
        // The JSON payload carries only the order id and void time; retry fields start at zero and
        // null.
        val syncOut = OutboxEntity(Fmt.uuid(), "order_void", order.id,
            """{"id":"${order.id}","created_at":"$now"}""",
            attempts = 0, lastError = null, nextRetryAt = null, createdAt = now)
        // The stock movements and the outbox row go to the DAO in one call, while the customer
        // refunds below are separate later writes.
        sales.commitVoid(order.id, moves, syncOut)
        val cid = order.customerId
        // The "umum" customer and orders with no customer get stock reversal only.
        if (cid != null && cid != "umum") {
            val pays = sales.paymentsOf(order.id)
            // Several payment rows of the same type are summed, so two SALDO rows of 5000 and 3000
            // refund 8000.
            val saldoUsed = pays.filter { it.paymentType == "SALDO" }.sumOf { it.amount }
            val pointsUsed = pays.filter { it.paymentType == "POIN" }.sumOf { it.amount }
            if (saldoUsed > 0L)
                moveSaldo(cid, order.customerName, saldoUsed, "VOID", "void", order.id,
                    order.invoiceNo, "Pengembalian batal nota ${order.invoiceNo}", now)
            if (pointsUsed > 0L)
                movePoints(cid, order.customerName, pointsUsed, "VOID", "void", order.id,
                    order.invoiceNo, "Pengembalian batal nota ${order.invoiceNo}", now)
            val cfg = loyaltyConfig()
            if (cfg.enabled) {
                // Integer division on Long: a grandTotal of 125000 with earnPer 10000 withdraws 12
                // points, passed as a negative amount.
                val earned = order.grandTotal / cfg.earnPer
                if (earned > 0L)
                    movePoints(cid, order.customerName, -earned, "VOID", "void", order.id,
                        order.invoiceNo, "Tarik poin belanja (batal) ${order.invoiceNo}", now)
            }
        }
        // Kicking the gate comes after all local writes, so everything the void produced is
        // already stored.
        remote?.kick()
        return Result.success(Unit)
    }

    // ── Retur / refund ──

    fun recentReturnsFlow(): Flow<List<ReturnEntity>> = returnDao.recentFlow()

    /**
     * Like returnedQtyOf below, this reads through the return DAO; returnedQtyOf runs one query
     * per SKU, and repeated SKUs collapse to one map key.
     */
    suspend fun returnItemsOf(id: String): List<ReturnItemEntity> = returnDao.itemsOf(id)

    /** Total qty yang sudah diretur per SKU untuk satu nota. */
    suspend fun returnedQtyOf(orderId: String, skus: List<String>): Map<String, Double> =
        skus.associateWith { returnDao.returnedQty(orderId, it) }

    /*
     * Connects the screens to the local DAOs for returns, sales reports and a few settings.
     * processReturn checks the cashier's chosen lines and builds the return record, its item rows,
     * stock-in movements, an optional cash-out and an outbox payload. It commits them in one ReturnDao
     * call, then credits the customer balance and nudges the optional remote gate. The report methods
     * hand their from/to strings straight to SalesDao flows.
     */
    // --- Topic: Retur barang ----------------------------------------------------------------

    suspend fun processReturn(order: OrderEntity, reason: String, solution: String,
                              lines: List<ReturnLineInput>): Result<Unit> {
        // Lines with qty 0 or less are dropped first, so an all-zero selection fails as "nothing
        // picked".
        val picked = lines.filter { it.qty > 0 }
        if (picked.isEmpty()) return Result.failure(IllegalArgumentException("Pilih barang yang diretur"))
        if (reason.isBlank()) return Result.failure(IllegalArgumentException("Isi alasan retur"))
        if (solution !in listOf("uang", "saldo", "tukar"))
            return Result.failure(IllegalArgumentException("Solusi tidak valid"))
        // saldo and tukar credit a customer balance, so they need a registered customer. uang also
        // works for walk-in orders.
        if (solution in listOf("saldo", "tukar") && (order.customerId == null || order.customerId == "umum"))
            return Result.failure(IllegalArgumentException("Solusi saldo/tukar butuh pelanggan terdaftar"))

        val now = Fmt.now(); val returnId = Fmt.uuid()
        // Net price per line is floored at zero, then multiplied by qty. For example, price 10000,
        // diskon 1500, qty 3 gives 25500, while diskon 12000 gives 0. Each item's subtotal uses
        // the same formula, so the item subtotals add up to total.
        val total = picked.sumOf { ((it.price - it.diskon).coerceAtLeast(0L) * it.qty).toLong() }
        val ret = ReturnEntity(returnId, order.id, order.invoiceNo, order.customerId,
            order.customerName, reason.trim(), "", solution, total, now)
        val items = picked.map {
            ReturnItemEntity(Fmt.uuid(), returnId, order.id, it.sku, it.name, it.qty,
                it.unit, it.isi, it.price, it.diskon,
                ((it.price - it.diskon).coerceAtLeast(0L) * it.qty).toLong())
        }
        // Stock is counted in pieces as qty times isi. For example, 2 units with isi 12 put back
        // 24 pcs.
        val moves = picked.map {
            StockMovementEntity(id = Fmt.uuid(), sku = it.sku, productId = productDao.skuProductId(it.sku) ?: "", refType = "return",
                refId = returnId, transactionType = "RETUR_MASUK",
                qtyIn = it.qty * it.isi, createdAt = now)
        }
        // A cash-out is made only for uang with a positive total, and only if a KAS account
        // exists. Otherwise commitReturn gets null.
        val cashMove = if (solution == "uang" && total > 0) {
            session.firstAccountOfType("KAS")?.let {
                CashMovementEntity(Fmt.uuid(), it.id, "OUT", "Retur Penjualan", total, "Retur nota ${order.invoiceNo}", now)
            }
        } else null
        // The payload repeats the return and each picked line (ReturnLineJson). It is queued
        // in the outbox under returnId.
        val payload = """{"id":"$returnId","order_id":"${order.id}","solution":"$solution",""" +
            """"reason":"${jsonEscape(reason)}","total":$total,"created_at":"$now","items":[""" +
            picked.joinToString(",", transform = ReturnLineJson) + "]}"
        val outbox = OutboxEntity(Fmt.uuid(), "return", returnId, payload, createdAt = now)
        // The balance credit below runs only after this call returns. An exception here escapes
        // the method instead of becoming Result.failure.
        returnDao.commitReturn(ret, items, moves, outbox, cashMove, now)

        // --- Topic: Saldo pelanggan ---
        if (solution in listOf("saldo", "tukar") && order.customerId != null && total > 0) {
            moveSaldo(order.customerId, order.customerName, total, "RETUR", "return", returnId,
                order.invoiceNo, "Retur nota ${order.invoiceNo}", now)
        }
        // Called once all local writes are done. It does not wait on the network.
        remote?.kick()
        return Result.success(Unit)
    }

    // Topic: Penjualan & laporan
    fun dailySalesFlow(from: String, to: String) = sales.dailySalesFlow(from, to)
    fun ordersBetweenFlow(from: String, to: String) = sales.ordersBetweenFlow(from, to)
    fun topProductsFlow(from: String, to: String, limit: Int = 20) =
        sales.topProductsFlow(from, to, limit)
    // Top produk per kasir.
    suspend fun topProductsForKasir(kasir: String, from: String, to: String, limit: Int = 5) =
        sales.topProductsForKasir(kasir, from, to, limit)

    // No. WA owner; disimpan hanya angka dan '+'.
    suspend fun ownerWa(): String = setting("owner-wa", "")
    suspend fun setOwnerWa(v: String) {
        // Everything except digits and '+' is removed. For example, "+62 812-3456" is stored as
        // "+628123456".
        putSetting("owner-wa", v.filter { it.isDigit() || it == '+' })
    }
    // Auto-kirim ke WA owner saat tutup.
    suspend fun autoWaOnClose(): Boolean = setting("owner-wa-auto", "1") == "1"
    /**
     * Stored as "1" or "0". The reader defaults to "1", so auto-send stays on until it is switched
     * off.
     */
    suspend fun setAutoWaOnClose(on: Boolean) = putSetting("owner-wa-auto", if (on) "1" else "0")
    // Topic: Penjualan & laporan
    fun daySummaryFlow(from: String) = sales.daySummaryFlow(from)

    // Laba kotor.
    fun grossProfitFlow(from: String, to: String) = sales.grossProfitFlow(from, to)

    fun salesByCategoryFlow(from: String, to: String) = sales.salesByCategoryFlow(from, to)

    fun topCustomersFlow(from: String, to: String, limit: Int = 30) =
        sales.topCustomersFlow(from, to, limit)

    fun salesByCashierFlow(from: String, to: String) = sales.salesByCashierFlow(from, to)
    fun salesByDeviceFlow(from: String, to: String) = sales.salesByDeviceFlow(from, to)

    // Label perangkat: perangkat yang dikenal + perangkat ini.
    suspend fun deviceLabels(): Map<String, String> {
        val me = device()
        val known = withContext(Dispatchers.IO) { deviceLabelsKnown(this@PosRepository) }
        // The pair is added last, so it replaces a known entry with the same id. For example, code
        // K01 becomes "K01 · Perangkat ini".
        return known + (me.id to "${me.code} · Perangkat ini")
    }

    /**
     * Like the other report flows, from and to reach SalesDao unchanged. The query decides their
     * format and whether the bounds are inclusive.
     */
    fun summaryByDayFlow(from: String, to: String) = sales.summaryByDayFlow(from, to)

    // Topic: Penjualan & laporan
    fun paymentSummaryFlow(from: String) = sales.paymentSummaryFlow(from)

    /*
     * Forwards each call unchanged to one of four injected DAOs, holding no state and adding no logic,
     * so results and range semantics come entirely from the DAO query behind each method.
     */
    // ===== Repository =====
    //
    // Wraps the DAOs and exposes their results as reactive Flows, so the
    // UI updates when the DB changes.
    /**
     * Range bounds pass through as plain strings, from then to.
     */
    fun activeCustomersFlow(from: String, to: String) = sales.activeCustomersFlow(from, to)
    fun discountBreakdownFlow(from: String, to: String) = sales.discountBreakdownFlow(from, to)
    fun salesByGroupFlow(from: String, to: String) = sales.salesByGroupFlow(from, to)
    /**
     * Purchases come from the purchase DAO, not the sales DAO.
     */
    fun purchaseSummaryFlow(from: String, to: String) = purchaseDao.purchaseSummaryFlow(from, to)

    // ---- Sesi / shift kasir ----
    suspend fun currentShift() = session.openShift()
    /**
     * A null user id goes to the DAO as is.
     */
    suspend fun currentShiftOf(userId: String?) = session.openShiftOf(userId)

    // ---- Rekap admin (laporan harian) ----
    fun daySummaryBetweenFlow(from: String, to: String) = sales.daySummaryBetweenFlow(from, to)
    fun paymentSummaryBetweenFlow(from: String, to: String) = sales.paymentSummaryBetweenFlow(from, to)
    fun cashSalesBetweenFlow(from: String, to: String) = session.cashSalesBetweenFlow(from, to)
    /**
     * In and out share one DAO query, chosen only by this direction literal.
     */
    fun drawerInBetweenFlow(from: String, to: String) = session.drawerTotalBetweenFlow(from, to, "IN")
    fun drawerOutBetweenFlow(from: String, to: String) = session.drawerTotalBetweenFlow(from, to, "OUT")
    /**
     * Per-cashier variants take the cashier key before the same range bounds.
     */
    fun daySummaryForKasirFlow(kasir: String, from: String, to: String) = sales.daySummaryForKasirFlow(kasir, from, to)
    fun paymentSummaryForKasirFlow(kasir: String, from: String, to: String) = sales.paymentSummaryForKasirFlow(kasir, from, to)
    fun cashSalesForKasirFlow(kasir: String, from: String, to: String) = session.cashSalesForKasirFlow(kasir, from, to)

    /**
     * The nullable id is passed straight to the DAO lookup.
     */
    suspend fun customer(id: String?) = customers.byId(id)

    /*
     * Runs a point-of-sale checkout from cart lines to one committed sale. It checks the free-tier
     * daily limit and fetches a server snapshot of the customer when saldo, points or credit are used.
     * It then checks those amounts against the local balance cache and takes the next invoice number
     * for the cashier or device prefix. It works out change and debt, builds the order, item, payment,
     * stock and outbox rows, and sends any redemptions to the server before the local commit. After
     * the commit it updates voucher usage, local saldo and point ledgers and earned points, clears the
     * active cart and kicks the remote gate.
     */
    // ── Checkout ──
    // Order, item, pembayaran, mutasi stok dan outbox disimpan dalam satu
    // commit. Kelebihan bayar dipakai melunasi hutang pelanggan ini.
    // orderId + invoice ditentukan POS.
    suspend fun checkout(
        lines: List<CartLineEntity>, totals: Pricing.Totals,
        splits: List<PaymentSplit>, customerId: String?, customerName: String?,
        teamId: String?, orderType: String?, tableId: String?,
        kasir: String?, kasirId: String? = null,
        voucherId: String? = null, voucherCode: String? = null,
    ): SaleResult {
        // VERSI GRATIS — batas transaksi harian. Lisensi PENUH melewati sama sekali.
        if (!LicenseController.isFull() && todayDoneCount() >= 15) {
            // The limit is checked before any other work, so a rejected sale leaves no invoice
            // number used and nothing stored.
            throw IllegalStateException(
                "Versi gratis maksimal 15 transaksi/hari. Aktifkan lisensi (Akun → " +
                        "Lisensi) untuk transaksi tak terbatas."
            )
        }
        // A local copy, so one gate value is used for the whole call and the null checks below
        // smart-cast.
        val remote = remote
        // Without a name the order, ledger and receivable rows read "Umum", as OrderEntity does.
        val customerName = customerName ?: "Umum"
        // A customer id of "umum" counts as no customer, so saldo and point splits are ignored and
        // old debt is zero.
        val hasCust = customerId != null && customerId != "umum"
        val saldoSplit = if (hasCust) splits.filter { it.method == "SALDO" }.sumOf { it.amount } else 0L
        val poinSplit = if (hasCust) splits.filter { it.method == "POIN" }.sumOf { it.amount } else 0L

        // Snapshot server. Saat pembayaran memakai saldo/poin atau kasbon, wajib
        // online. Nota lunas tetap jalan bila server tidak terjangkau.
        var remoteSnap: RemoteCustomer? = null
        if (remote != null && hasCust) {
            // The server is required when saldo or points pay part of the bill, or when the splits
            // are below the grand total, since the shortfall becomes debt.
            val needsServer = saldoSplit > 0 || poinSplit > 0 || splits.sumOf { it.amount } < totals.grandTotal
            if (needsServer) {
                try {
                    remoteSnap = remote.customerStatus(customerId!!)
                } catch (e: Exception) {
                    throw IllegalStateException(
                        "Bayar pakai saldo/poin atau kasbon wajib tersambung ke server. ${e.message ?: ""}".trim()
                    )
                }
            } else if (remote.isOnline) {
                try {
                    remoteSnap = remote.customerStatus(customerId!!)
                } catch (e: Exception) {
                    // Offline tetap boleh untuk nota lunas.
                }
            }
        }

        // Segarkan cache saldo/poin lokal dari snapshot server.
        remoteSnap?.let { r ->
            customers.setBalances(customerId!!, r.points, r.saldo, Fmt.now())
        }

        // Batasi pemakaian saldo/poin sesuai saldo/poin pelanggan di lokal.
        if (hasCust && (saldoSplit > 0 || poinSplit > 0)) {
            // When the customer is missing from the local cache, no limit is applied here.
            val local = customers.byId(customerId!!)
            if (local != null) {
                if (saldoSplit > local.saldo) throw IllegalStateException("Saldo tidak cukup. Sisa saldo ${Fmt.rupiah(local.saldo)}")
                if (poinSplit > local.points) throw IllegalStateException("Poin tidak cukup. Sisa poin ${local.points}")
            }
        }

        val device = device()
        // SERI per kasir: prefix = kode kasir login; tanpa kode kasir → kode
        // device. Counter terpaku prefix+tanggal.
        val prefix = kasirId?.let { session.userById(it)?.code?.takeIf { c -> c.isNotBlank() } } ?: device.code
        val today = Fmt.today()
        val scopeKey = "invoice-date-$prefix"
        val counterKey = "invoice-seq-$prefix"
        // For example, if the stored date for this prefix equals today and the counter holds "7",
        // the sequence is 8. On any other date, including the first sale for the prefix, it
        // restarts at 1.
        val seq = if (setting(scopeKey, "") != today) 1
                  else (setting(counterKey, "0").toIntOrNull() ?: 0) + 1
        putSetting(counterKey, seq.toString())
        putSetting(scopeKey, today)

        val orderId = Fmt.uuid()
        val now = Fmt.now()
        val invoiceNo = Fmt.invoiceNo(prefix, today, seq)

        val paid = splits.sumOf { it.amount }
        val grand = totals.grandTotal
        // The server snapshot is preferred. Local debt is the fallback when no snapshot was taken.
        val oldDebt = when {
            remoteSnap != null -> remoteSnap.debt
            !hasCust -> 0L
            else -> localDebt(customerId!!)
        }
        // Example: paid 120000, grand 100000, old debt 15000 gives applied 100000, change 20000,
        // debt paid 15000, kembalian 5000 and remaining 0. Paid 80000 with the same total and debt
        // gives change 0 and remaining 15000 + 20000 = 35000.
        val applied = minOf(paid, grand)
        val change = maxOf(paid - grand, 0L)
        val debtPaidCustomer = minOf(change, oldDebt)   // kelebihan → lunasi hutang PELANGGAN ini
        val kembalian = maxOf(change - debtPaidCustomer, 0L)
        val remaining = (oldDebt - debtPaidCustomer) + (grand - applied)

        val order = OrderEntity(
            orderId, invoiceNo, device.id, customerId, customerName, teamId,
            orderType, tableId, now,
            totals.subTotal, totals.diskonItem, totals.discountTotal,
            totals.voucherTotal, if (voucherCode != null && totals.voucherTotal > 0L) voucherCode else null,
            totals.orderCostTotal, totals.shippingCost, totals.tax, totals.taxType,
            grand, paid, kembalian, oldDebt, remaining, "DONE", kasir,
        )
        // HPP per SKU di-snapshot ke item nota; SKU tanpa HPP = 0.
        val costs = catalog.costsForSkus(lines.map { it.sku }).associate { it.sku to it.cost }
        val items = lines.map { c ->
            val idPrefix = when {
                c.id.startsWith("bonus:") -> "bonus:"
                c.id.startsWith("tebus:") -> "tebus:"
                else -> ""
            }
            val line = Pricing.Line(c.sku, c.name, c.unit, c.isi, c.qty, c.price, c.diskon)
            OrderItemEntity(
                idPrefix + Fmt.uuid(), orderId, c.sku, c.name, c.qty, c.unit, c.isi, c.price, c.diskon,
                costs[c.sku] ?: 0L, line.total
            )
        }
        // Hanya split bernominal > 0 yang disimpan; baris CASH disimpan NET
        // (dikurangi kembalian).
        val orderPayments = splits.filter { it.amount > 0L }.map { p ->
            val net = if (p.method == "CASH") maxOf(p.amount - kembalian, 0L) else p.amount
            OrderPaymentEntity(Fmt.uuid(), orderId, p.method, net, p.bankId, p.label)
        }.filter { it.amount > 0L }

        // A receivable payment is only created when overpayment went toward old debt.
        val payment = if (debtPaidCustomer > 0 && customerId != null)
            ReceivablePaymentEntity(Fmt.uuid(), customerId, customerName, debtPaidCustomer,
                "Potongan hutang dari penjualan $invoiceNo", now) else null
        val paymentOutbox = payment?.let { p ->
            OutboxEntity(
                Fmt.uuid(), "receivable_payment", p.id,
                "{\"id\":\"${p.id}\",\"customer_id\":\"${customerId}\",\"amount\":$debtPaidCustomer,\"order_id\":\"${orderId}\",\"note\":\"${jsonEscape(p.note)}\",\"created_at\":\"${now}\"}",
                createdAt = now
            )
        }

        // Mutasi stok penjualan, kecuali SKU yang tidak dilacak stoknya.
        val noStock = catalog.noStockSkus().toSet()
        // Quantity is in base units, qty times isi. For example, 2 packs with isi 12 record 24.
        val moves = lines.filter { it.sku !in noStock }.map { c ->
            StockMovementEntity(
                Fmt.uuid(), c.sku, productDao.skuProductId(c.sku) ?: "", "sale", orderId, "PENJUALAN LANGSUNG",
                0.0, 0.0, c.qty * c.isi, 0L,
                createdAt = now
            )
        }

        val orderOutbox = OutboxEntity(Fmt.uuid(), "order", orderId, orderPayload(order, items), createdAt = now)

        // Ledger redeem saldo/poin dikirim ke server sebelum nota disimpan;
        // bila server menolak, nota batal.
        val saldoLedgerId = Fmt.uuid()
        val poinLedgerId = Fmt.uuid()
        // Redemptions go to the server first. If applyLedger throws, checkout stops before
        // commitSale, so no local order exists for a rejected redemption.
        if (remote != null && hasCust && (saldoSplit > 0 || poinSplit > 0)) {
            val ledgerRows = mutableListOf<LedgerEntity>()
            if (saldoSplit > 0) {
                // The new balance is taken from the snapshot. A redemption always triggers the
                // snapshot fetch above when a gate exists.
                val saldoAfter = (remoteSnap?.saldo ?: 0L) - saldoSplit
                ledgerRows.add(LedgerEntity(
                    saldoLedgerId, customerId!!, customerName, "SALDO", "REDEEM", -saldoSplit, saldoAfter,
                    "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now
                ))
            }
            if (poinSplit > 0) {
                val pointsAfter = (remoteSnap?.points ?: 0L) - poinSplit
                ledgerRows.add(LedgerEntity(
                    poinLedgerId, customerId!!, customerName, "POIN", "REDEEM", -poinSplit, pointsAfter,
                    "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now
                ))
            }
            try {
                remote.applyLedger(ledgerRows)
            } catch (e: Exception) {
                throw IllegalStateException(e.message ?: "Server menolak pembayaran saldo/poin")
            }
        }

        // Order, items, payments, stock movements, the receivable payment and both outbox rows are
        // stored in one commit.
        sales.commitSale(order, items, orderPayments, moves, orderOutbox, payment, paymentOutbox)

        // Naikkan pemakaian voucher
        if (voucherId != null && totals.voucherTotal > 0L) {
            // Only counted when the voucher actually reduced the total.
            session.incrementVoucherUsed(voucherId, now)
        }

        // Catat redeem saldo/poin lokal (id sama dengan ledger) lalu earn poin belanja.
        if (customerId != null && customerId != "umum") {
            // Local ledger rows reuse the ids sent to the server, so the two sides describe the
            // same entries.
            if (saldoSplit > 0) moveSaldo(customerId, customerName, -saldoSplit, "REDEEM", "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now, saldoLedgerId)
            if (poinSplit > 0) movePoints(customerId, customerName, -poinSplit, "REDEEM", "order", orderId, invoiceNo, "Bayar nota $invoiceNo", now, poinLedgerId)
            val lc = loyaltyConfig()
            if (lc.enabled) {
                // Integer division. For example, grand 125000 with earnPer 10000 earns 12 points.
                // Totals below earnPer earn none.
                val earned = grand / lc.earnPer
                if (earned > 0) movePoints(customerId, customerName, earned, "EARN", "order", orderId, invoiceNo, "Poin belanja $invoiceNo", now)
            }
        }
        // The cart is cleared only after the sale and local ledgers are written, so an earlier
        // failure keeps the cart.
        carts.clearActive()
        // Signals the remote side once the new outbox rows exist.
        remote?.kick()
        return SaleResult(order, items, orderPayments)
    }

    /*
     * Stores sync records in an outbox table through SalesDao, builds an order's JSON payload by hand
     * with string templates, and defines the active promo types. ActiveQtyPromo.amount turns a promo's
     * tiers into a discount amount.
     */
    // Argumen `entity` adalah kolom entity di tabel outbox.
    private suspend fun enqueue(entity: String, entityId: String, payload: String) {
        // Each outbox row gets a fresh id from Fmt.uuid() and a timestamp from Fmt.now(). The
        // entity, entityId and payload are stored as given.
        sales.insertOutbox(
            OutboxEntity(
                id = Fmt.uuid(),
                entity = entity,
                entityId = entityId,
                payload = payload,
                createdAt = Fmt.now(),
            )
        )
    }

    private fun orderPayload(order: OrderEntity, items: List<OrderItemEntity>): String {
        // Each item becomes one JSON object and the objects are joined with commas, so an empty
        // list gives "items":[].
        val itemsJson = items.joinToString(",", transform = OrderItemJson)
        // customer_id and tax_type are quoted when present and written as JSON null otherwise.
        // Every other field is placed into the text as it is.
        return """{"id":"${order.id}","invoice_no":"${order.invoiceNo}","created_at":"${order.createdAt}","customer_id":${order.customerId?.let { "\"$it\"" } ?: "null"},"sub_total":${order.subTotal},"diskon_item":${order.diskonItem},"tax":${order.tax},"tax_type":${order.taxType?.let { "\"$it\"" } ?: "null"},"grand_total":${order.grandTotal},"paid_amount":${order.paidAmount},"items":[$itemsJson]}"""
    }

    /**
     * Promo buy-x-get-y yang aktif: beli [buyQty] unit [triggerSku] → dapat [getQty] unit
     * [rewardSku] gratis.
     */
    data class ActiveBxgy(
        val id: String,
        val name: String,
        val triggerSku: String,
        val buyQty: Double,
        val rewardSku: String,
        val rewardName: String,
        val rewardUnit: String,
        val rewardIsi: Double,
        val getQty: Double,
    )

    /**
     * Beli salah satu item pemicu → tebus item [tebusSku] dengan harga promo [tebusPrice].
     */
    data class ActiveTebus(
        val id: String,
        val name: String,
        val triggerSkus: Set<String>,
        val tebusSku: String,
        val tebusName: String,
        val tebusUnit: String,
        val tebusIsi: Double,
        val tebusPrice: Long,
        val maxQty: Double,
    )

    /**
     * Promo qty/spend. Tier dipilih dari total qty (skema qty_*) atau total belanja (skema lain).
     */
    data class ActiveQtyPromo(
        val id: String,
        val name: String,
        val jenisPotongan: String,
        val skema: String,
        val targetSkus: Set<String>,
        val tiers: List<QtyTier>,
    ) {
        /** Besar potongan terhadap total qty sasaran [totalQty] & total belanja. */
        fun amount(totalQty: Double, totalBelanja: Long): Long {
            // qty_* → tier berdasar total qty; selain itu → total belanja.
            val base = if (skema.startsWith("qty")) totalQty else totalBelanja.toDouble()
            // A zero or negative base always gives no discount, before any tier is looked up.
            if (base <= 0) return 0L
            // persen → % dari total belanja; qty_item → potongan × total qty; lainnya → potongan flat.
            val r = tiers.firstOrNull { base >= it.fromQty && (it.untilQty == null || base <= it.untilQty) } ?: return 0L
            // The first tier in list order whose range holds the base wins, and a null untilQty
            // leaves the range open at the top. For example, with skema qty_item, a tier from 1 to
            // 5 with potongan 2000 and totalQty 3 gives 6000.
            return when {
                // "persen" is checked before skema and uses Long division, so belanja 15050 at 10
                // gives 1505.
                jenisPotongan == "persen" -> totalBelanja * r.potongan / 100L
                // toLong drops any fraction, so 2.5 × 1000 gives 2500 and 0.3 × 5 gives 1.
                skema == "qty_item" -> (r.potongan * totalQty).toLong()
                else -> r.potongan
            }
        }
    }

    /*
     * Declares the value types for loyalty settings, buy-X-get-Y and direct-discount promos, batch
     * import results and discount item rows, nested inside PosRepository, plus the string keys for
     * stored settings. Data classes give each type value-based equality and copy().
     */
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

    /*
     * Declares plain data carriers nested in PosRepository for product forms, purchase drafts and
     * results, product edits, payment splits and stock opname counts; the class holds no state or
     * methods, so these types only carry values.
     */
    /**
     * Every nested type is a data class, so equality, hashCode and copy use all constructor
     * properties.
     */
    /**
     * Only minStock, image, trackStock and variants have defaults; id may be null, and trackStock
     * starts true.
     */
    data class ProductForm(
        val id: String?,
        val name: String,
        val category: String,
        val baseQty: Double,
        val minStock: Double = 0.0, // batas stok minimum
        val units: List<UnitLine>,
        val image: String? = null,
        val trackStock: Boolean = true,
        /** Product variants; empty by default. */
        val variants: List<VariantDraft> = emptyList(),
    )

    /**
     * isi and qty are Double while cost is Long, so quantities may be fractional but cost may not.
     */
    data class PurchaseItemDraft(
        val sku: String,
        val name: String,
        val unit: String,
        val isi: Double,
        val qty: Double,
        val cost: Long,
    )

    /**
     * The purchase and its items are returned together.
     */
    data class PurchaseResult(
        val purchase: PurchaseEntity,
        val items: List<PurchaseItemEntity>,
    )

    /** Produk beserta unit stok dan variannya. */
    data class ProductEdit(
        val product: ProductEntity,
        val units: List<StockEntity>,
        val variants: List<ProductVariantEntity> = emptyList(),
    )

    /** Satu bagian pembayaran: metode, jumlah, serta [bankId] dan [label] opsional. */
    data class PaymentSplit(
        val method: String,
        val amount: Long,
        val bankId: String? = null,
        val label: String? = null,
    )

    /** Opname: hitungan sistem vs hasil hitung per produk. */
    data class OpnameCount(
        val productId: String,
        val sku: String,
        val name: String,
        val systemQty: Double,
        val countedQty: Double,
        val price: Long,
    )

    /*
     * Defines the value types the repository passes around (sale result, return line input,
     * quantity-discount details with tiers, store profile) plus RemoteGate, the port it uses to reach
     * sync; the class holds no state or methods.
     */
    /**
     * payments defaults to an empty list, so a sale built without payment rows still constructs.
     */
    data class SaleResult(
        val order: OrderEntity,
        val items: List<OrderItemEntity>,
        val payments: List<OrderPaymentEntity> = emptyList(),
    )

    data class ReturnLineInput(
        val sku: String,
        val name: String,
        val unit: String,
        val isi: Double,
        val price: Long,
        val diskon: Long,
        val qty: Double,
    )

    data class QtyDiscountDetail(
        val id: String,
        val name: String,
        val start: String,
        val end: String?,
        val status: Int,
        val jenisPotongan: String,
        val skema: String,
        val teamIds: List<String>,
        val items: List<DiscountItemDraft>,
        val tiers: List<QtyTierDraft>,
    )

    data class QtyTier(
        val fromQty: Double,
        val untilQty: Double?,
        val potongan: Long,
    )

    /**
     * Same fields as QtyTier but a separate type, so converting between them means copying each
     * field explicitly.
     */
    data class QtyTierDraft(
        val fromQty: Double,
        val untilQty: Double?,
        val potongan: Long,
    )

    /**
     * footerCode falls back to "qr" when the caller passes none.
     */
    data class StoreProfile(
        val name: String,
        val address: String,
        val phone: String,
        val footer: String,
        val footerCode: String = "qr",
    )

    /*
     * Declares plain value types nested in a repository built on PosDatabase; the shown code gives
     * them only data-class behavior such as equality and copy.
     */
    // Nested value types for tax settings, tebus details, unit conversion lines and variant drafts.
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
