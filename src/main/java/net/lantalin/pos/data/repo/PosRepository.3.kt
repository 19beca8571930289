/*
 * Keeps store configuration as string key-value settings and handles first-run setup and PIN
 * login. Readers fall back to defaults when a setting is absent, and most writers reduce input to
 * a few accepted values. Setup creates the owner, writes the settings, marks setup done, then
 * seeds data for the chosen business mode. Login hashes the entered PIN and compares it with the
 * stored hash.
 */
package net.lantalin.pos.data.repo

import android.content.Context
import kotlinx.coroutines.flow.Flow
import net.lantalin.pos.BuildConfig
import net.lantalin.pos.data.db.ProductDao
import net.lantalin.pos.data.db.SessionDao
import net.lantalin.pos.data.db.SettingDao
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.domain.Fmt

// This file is an excerpt of PosRepository. It holds the settings readers and writers,
// setup completion, and the owner and user login lookups. The members used here
// but declared in other parts of the class are:
//   suspend fun device(): DeviceEntity
//   suspend fun setting(key: String, fallback: String): String
//   suspend fun putSetting(key: String, value: String)
//   private fun hashPin(pin: String): String
//   suspend fun seedIfEmpty(mode: String)
class PosRepository(
    private val ctx: Context,
    private val settings: SettingDao,
    private val session: SessionDao,
    private val productDao: ProductDao,
) {
    // Default license server, used when the "license-server" setting is blank.
    private val DEFAULT_LICENSE_SERVER = BuildConfig.LICENSE_SERVER

    // ================= Settings & setup =================
    suspend fun licenseServer(): String = setting("license-server", "").ifBlank { DEFAULT_LICENSE_SERVER }
    /**
     * Trims before saving; a blank value makes licenseServer fall back to the build-configured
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

}
