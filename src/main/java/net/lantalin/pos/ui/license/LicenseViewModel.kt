/*
 * Runs the license screen by keeping one LicenseUi snapshot in a StateFlow and replacing it from
 * coroutines started in viewModelScope. Each action reads the server address and token from
 * PosRepository and calls a new LicenseApi for that server. When a token comes back, it is stored,
 * checked against the device fingerprint by LicenseManager, and sent to LicenseController before
 * the screen updates. Activation can lead to a transfer prompt (oldDevice) and then a restore
 * offer (hasBackup), and the dismiss methods clear each one. The migration methods send a Backup
 * export through the server as raw bytes.
 */
package net.lantalin.pos.ui.license

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.license.ActivateResult
import net.lantalin.pos.license.LicenseApi
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.license.LicenseManager
import net.lantalin.pos.license.LicenseState
import net.lantalin.pos.license.TransferResult

/**
 * Only _ui is mutable, and every method replaces it with a copy. Fields that an action does not
 * touch, such as server or message, carry over from one action to the next.
 */
class LicenseViewModel(private val repo: PosRepository) : ViewModel() {

    private val _ui = MutableStateFlow(LicenseUi())
    val ui: StateFlow<LicenseUi> = _ui.asStateFlow()

    /**
     * Sets server and the verified state once, then clears loading. The stored token is passed
     * with this device's fingerprint, so LicenseManager.verify decides which state this device
     * gets.
     */
    fun load(fingerprint: String) = viewModelScope.launch {
        val token = repo.licenseToken()
        val server = repo.licenseServer()
        _ui.value = _ui.value.copy(
            server = server,
            state = LicenseManager.verify(token, fingerprint),
            loading = false,
        )
    }

    /**
     * Saves the address before updating the UI, so later calls to repo.licenseServer() already see
     * it.
     */
    fun saveServer(url: String) = viewModelScope.launch {
        repo.setLicenseServer(url)
        _ui.value = _ui.value.copy(server = url, message = "Alamat server disimpan")
    }

    fun activate(serial: String, fingerprint: String, deviceInfo: String) =
        viewModelScope.launch {
            // Normalizes the serial before the blank check, so " abcd-1234 " becomes "ABCD-1234"
            // and input made only of spaces is rejected without a network call.
            val key = serial.trim().uppercase()
            if (key.isBlank()) {
                _ui.value = _ui.value.copy(message = "Masukkan serial dulu")
                return@launch
            }
            // Sets busy and clears the old message before the request; every branch below clears
            // busy again.
            _ui.value = _ui.value.copy(busy = true, message = null)
            // LicenseApi is built from the current saved address, so a saveServer change applies
            // to the next call. NeedsTransfer only records oldDevice, which lets the screen offer
            // confirmTransfer or dismissTransfer.
            when (val r = LicenseApi(repo.licenseServer()).activate(key, fingerprint, deviceInfo)) {
                is ActivateResult.Success -> {
                    // Cache the token first, then apply it.
                    repo.setLicenseToken(r.token)
                    val state = LicenseManager.verify(r.token, fingerprint)
                    // LicenseController gets the same state that this screen shows, so the app and
                    // the screen report the same license.
                    LicenseController.set(state)
                    // hasBackup lets the screen offer restoreMigration, and it also chooses which
                    // success message appears.
                    _ui.value = _ui.value.copy(
                        busy = false,
                        state = state,
                        hasBackup = r.hasBackup,
                        message = if (r.hasBackup) "Aktif! Data dari perangkat lama tersedia untuk dipulihkan."
                                  else "Aktivasi berhasil",
                    )
                }
                is ActivateResult.NeedsTransfer ->
                    _ui.value = _ui.value.copy(busy = false, oldDevice = r.oldDevice)
                is ActivateResult.Fail ->
                    _ui.value = _ui.value.copy(busy = false, message = r.message)
            }
        }

    /** User confirmed moving the serial to this device. */
    fun confirmTransfer(serial: String, fingerprint: String, deviceInfo: String) =
        viewModelScope.launch {
            // Normalized the same way as in activate.
            val key = serial.trim().uppercase()
            // Clears oldDevice right away, so the transfer prompt closes while the request runs.
            _ui.value = _ui.value.copy(busy = true, oldDevice = null, message = null)
            // TransferResult has only two outcomes; on success it stores the token, verifies it
            // and publishes the state in the same order as activate.
            when (val r = LicenseApi(repo.licenseServer()).transfer(key, fingerprint, deviceInfo)) {
                is TransferResult.Success -> {
                    // Cache the token first, then apply it.
                    repo.setLicenseToken(r.token)
                    val state = LicenseManager.verify(r.token, fingerprint)
                    LicenseController.set(state)
                    _ui.value = _ui.value.copy(
                        busy = false,
                        state = state,
                        hasBackup = r.hasBackup,
                        message = if (r.hasBackup) "Aktif! Data dari perangkat lama tersedia untuk dipulihkan."
                                  else "Pindah perangkat berhasil",
                    )
                }
                is TransferResult.Fail ->
                    _ui.value = _ui.value.copy(busy = false, message = r.message)
            }
        }

    /**
     * Closes the transfer prompt without contacting the server and leaves the license state as it
     * is.
     */
    fun dismissTransfer() {
        _ui.value = _ui.value.copy(oldDevice = null)
    }

    /**
     * Hides the restore offer only; nothing is sent to the server.
     */
    fun dismissRestore() {
        _ui.value = _ui.value.copy(hasBackup = false)
    }

    /**
     * Upload this device's current data to the server so another device
     * activated with the same serial can restore it. Does not change this
     * device's license.
     */
    fun prepareMigration(context: android.content.Context, fingerprint: String) =
        viewModelScope.launch {
            // Reads the serial from the stored token; if serialOf returns null, the method stops
            // before any export.
            val serial = LicenseManager.serialOf(repo.licenseToken())
            if (serial == null) {
                _ui.value = _ui.value.copy(message = "Perangkat ini belum aktif")
                return@launch
            }
            _ui.value = _ui.value.copy(busy = true, message = null)
            // The export runs on Dispatchers.IO into memory, so the whole backup is held as one
            // byte array before upload.
            val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val out = java.io.ByteArrayOutputStream()
                net.lantalin.pos.data.backup.Backup.exportTo(context, out)
                out.toByteArray()
            }
            // uploadDb returns only a boolean, and that value chooses between the two messages.
            val ok = LicenseApi(repo.licenseServer()).uploadDb(serial, fingerprint, bytes)
            _ui.value = _ui.value.copy(
                busy = false,
                message = if (ok) "Data siap dipindahkan. Aktifkan serial yang sama di HP baru lalu pilih Pulihkan." else "Gagal mengunggah data (cek koneksi)",
            )
        }

    /**
     * Upload this device's data as a backup, then release the license on the
     * server. On success the local token is cleared and this device drops to
     * the free version.
     */
    fun releaseLicense(context: android.content.Context, fingerprint: String) =
        viewModelScope.launch {
            val serial = LicenseManager.serialOf(repo.licenseToken())
            if (serial == null) {
                _ui.value = _ui.value.copy(message = "Perangkat ini belum aktif")
                return@launch
            }
            _ui.value = _ui.value.copy(busy = true, message = null)
            // This one LicenseApi instance handles both the upload and the release.
            val api = LicenseApi(repo.licenseServer())

            // 1) Upload current data first.
            val bytes = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val out = java.io.ByteArrayOutputStream()
                net.lantalin.pos.data.backup.Backup.exportTo(context, out)
                out.toByteArray()
            }
            api.uploadDb(serial, fingerprint, bytes)

            // 2) Release the binding server-side.
            when (api.release(serial, fingerprint)) {
                true -> {
                    // The local token is cleared only after the server confirms the release, so a
                    // false result leaves this device's token and state as they were.
                    repo.clearLicenseToken()
                    // LicenseController and the UI both move to Free in the same branch.
                    LicenseController.set(LicenseState.Free)
                    _ui.value = _ui.value.copy(
                        busy = false,
                        state = LicenseState.Free,
                        message = "Lisensi dilepas. HP ini kini Versi Gratis. Aktifkan serial yang sama di HP baru.",
                    )
                }
                false -> _ui.value = _ui.value.copy(
                    busy = false,
                    message = "Gagal melepas lisensi. Pastikan terhubung internet, lalu coba lagi.",
                )
            }
        }

    /**
     * Download the data uploaded from the old device and restore it over this
     * device's database. Replaces this device's current data and calls
     * [onRestart] on success.
     */
    fun restoreMigration(
        context: android.content.Context,
        fingerprint: String,
        onRestart: () -> Unit,
    ) = viewModelScope.launch {
        val serial = LicenseManager.serialOf(repo.licenseToken())
        if (serial == null) {
            _ui.value = _ui.value.copy(message = "Perangkat belum aktif")
            return@launch
        }
        // Clears hasBackup first, so the restore offer disappears whether or not the download
        // works.
        _ui.value = _ui.value.copy(busy = true, message = null, hasBackup = false)
        // A null result means nothing was received and ends with the no-data message.
        val bytes = LicenseApi(repo.licenseServer()).downloadDb(serial, fingerprint)
        if (bytes == null) {
            _ui.value = _ui.value.copy(busy = false, message = "Tidak ada data untuk dipulihkan")
            return@launch
        }
        // importFrom returns a Result, and the code reads that Result instead of catching
        // exceptions here.
        val res = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            net.lantalin.pos.data.backup.Backup.importFrom(
                context,
                java.io.ByteArrayInputStream(bytes),
            )
        }
        // On success busy stays true and no message is set; onRestart runs after ackMigration
        // returns.
        if (res.isSuccess) {
            // Tell the server the restore succeeded; the result is not checked.
            LicenseApi(repo.licenseServer()).ackMigration(serial, fingerprint)
            onRestart()
        }
        // Only a failed Result updates the UI; if the exception has no message text, a fixed
        // fallback message is shown.
        res.exceptionOrNull()?.let {
            _ui.value = _ui.value.copy(busy = false, message = it.message ?: "Gagal memulihkan data")
        }
    }

    /**
     * Clears message only and keeps every other field.
     */
    fun consumeMessage() {
        _ui.value = _ui.value.copy(message = null)
    }

    /**
     * Ignores modelClass and casts, so it returns a LicenseViewModel built with repo for any
     * request.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LicenseViewModel(repo) as T
    }
}
