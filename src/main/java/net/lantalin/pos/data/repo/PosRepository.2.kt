/*
 * Gives the app one access point for printer, receipt, tax, store-profile and license settings,
 * plus product and sale counts. Settings are strings in a key-value table: writes go through
 * putSetting, reads go through setting, and callers parse the string and use a default when it is
 * missing or unparsable.
 */
package net.lantalin.pos.data.repo

import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.data.db.DeviceEntity
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.SalesDao
import net.lantalin.pos.data.db.SettingDao
import net.lantalin.pos.data.db.SettingEntity
import net.lantalin.pos.domain.Fmt

class PosRepository(
    private val sales: SalesDao,
    private val settings: SettingDao,
    private val productDao: ProductDao
) {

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
        deviceId = Fmt.uuid(), depotCode = "K01", role = "standalone", createdAt = Fmt.now()
    ).also { settings.putDevice(it) }

    /**
     * Only a missing key uses the fallback, so a stored empty string is returned as is.
     */
    suspend fun setting(key: String, fallback: String): String = settings.get(key) ?: fallback
    fun settingFlow(key: String): Flow<String> = settings.valueFlow(key)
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
}
