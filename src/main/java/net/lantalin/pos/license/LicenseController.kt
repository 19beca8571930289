/*
 * Holds the app-wide Free/Full license status as an observable flow derived from a stored signed
 * token. load verifies that token offline against this device's fingerprint. refresh sends the
 * token's serial to the license server, then replaces the token, clears it, or falls back to
 * offline verification when the call fails.
 */
package net.lantalin.pos.license

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.lantalin.pos.data.repo.PosRepository

/**
 * Status Free/Full.
 * Diverifikasi offline dari token; [refresh] cek ke server.
 */
object LicenseController {

    private val _state = MutableStateFlow<LicenseState>(LicenseState.Free)
    val state: StateFlow<LicenseState> = _state

    /**
     * This is filled lazily by fp, where blank means not yet computed; the first call fills it for
     * good because LicenseManager.fingerprint always returns 64 hex characters.
     */
    @Volatile private var fingerprint: String = ""

    private fun fp(context: Context): String {
        if (fingerprint.isBlank()) fingerprint = LicenseManager.fingerprint(context)
        return fingerprint
    }

    fun isFull() = _state.value is LicenseState.Full

    /** Muat status dari token tersimpan (offline, ber-signature). */
    suspend fun load(context: Context, repo: PosRepository) {
        val token = repo.licenseToken()
        _state.value = LicenseManager.verify(token, fp(context))
    }

    /** Set status langsung. */
    fun set(state: LicenseState) { _state.value = state }

    /**
     * Sinkron ke server: hasil FREE → hapus token & kembali FREE; FULL → simpan token baru & verifikasi ulang.
     * Gagal jaringan/server → pertahankan status offline.
     */
    suspend fun refresh(context: Context, repo: PosRepository) {
        val token = repo.licenseToken()
        // With no token there is nothing to sync, so the state drops to Free without any network
        // call.
        if (token.isBlank()) { _state.value = LicenseState.Free; return }
        // A payload without a readable serial cannot be sent to the server, so the token is only
        // verified locally.
        val serial = LicenseManager.serialOf(token) ?: run {
            _state.value = LicenseManager.verify(token, fp(context)); return
        }
        val api = LicenseApi(repo.licenseServer())
        when (val r = api.refresh(serial, fp(context))) {
            is RefreshResult.Full -> {
                repo.setLicenseToken(r.token)
                _state.value = LicenseManager.verify(r.token, fp(context))
            }
            is RefreshResult.Free -> {
                repo.clearLicenseToken()
                _state.value = LicenseState.Free
            }
            is RefreshResult.Fail -> {
                _state.value = LicenseManager.verify(token, fp(context)) // offline: pakai status signed
            }
        }
    }
}
