/*
 * Holds the point-of-sale screen state in a mutable state flow and updates it from repository
 * calls in coroutines tied to the view model's scope. refreshPrefs reloads promos, teams,
 * categories, tax settings and store profile in stages, writing state after each stage. It reloads
 * the menu only when the business or display mode changed, or when the device is a sync client.
 * onKeyword debounces product search so only the latest keyword writes results. repo and _state
 * must be assigned before either method runs.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.sync.SyncHub

class PosViewModel : ViewModel() {
    internal lateinit var repo: PosRepository
    private lateinit var state: StateFlow<PosUiState>
    /**
     * Holds the pending search so a newer keyword can cancel it; null until the first non-blank
     * keyword.
     */
    private var searchJob: Job? = null

    internal lateinit var _state: MutableStateFlow<PosUiState>

        /** Reload promo aktif, tim, kategori, PPN, profil toko + model bisnis/tampilan. */
        fun refreshPrefs() = viewModelScope.launch {
            // Jangan sentuh state saat masih loading.
            if (_state.value.loading) return@launch
            // Captured once, so promos load for the team in state at the start, even if the team
            // is switched below.
            val tid = _state.value.teamId
            _state.value = recalc(_state.value.copy(
                qtyPromos = repo.activeQtyPromos(tid),
                bxgyPromos = repo.activeBxgyPromos(tid),
                tebusPromos = repo.activeTebusOffers(tid)
            ))
            val teams = repo.teams()
            // Read after the promo write, so this copy keeps the new promos.
            val current = _state.value
            val team = teams.firstOrNull { it.id == current.teamId }
            // If the stored team is gone, fall back to the default team, then the first team; with
            // no teams, keep the current id and name.
            val teamDefault = teams.firstOrNull { it.isDefault } ?: teams.firstOrNull()
            // Daftar kategori + "Semua"; kategori terpilih jatuh ke "Semua" kalau sudah tidak ada.
            val categories = listOf("Semua") + repo.categories()
            _state.value = recalc(current.copy(
                teamId = team?.id ?: teamDefault?.id ?: current.teamId,
                teamName = team?.name ?: teamDefault?.name ?: current.teamName,
                teams = teams,
                ppnPersen = repo.setting("ppn-persen", "0").toDoubleOrNull() ?: 0.0,
                ppnTipe = repo.setting("ppn-tipe", "inclusive"),
                categories = categories,
                selectedCategory =
                    if (current.selectedCategory in categories) current.selectedCategory else "Semua",
                profile = repo.storeProfile()
            ))
            val m = repo.businessMode()
            val dm = repo.displayMode()
            // Mode & tampilan tidak berubah: cukup muat ulang menu bila client sync.
            if (m == _state.value.mode && dm == _state.value.displayMode) {
                if (SyncHub.isClient()) loadMenu()
                return@launch
            }
            // Resetting the category to "Semua" is needed because the menu reloads for the new
            // mode.
            _state.value = _state.value.copy(mode = m, displayMode = dm, selectedCategory = "Semua")
            loadMenu()
        }

        fun onKeyword(value: String) {
            _state.value = _state.value.copy(keyword = value, searching = value.isNotBlank())
            // Cancels before the blank check, so an older pending search cannot overwrite the
            // cleared results.
            searchJob?.cancel()

            if (value.isBlank()) {
                _state.value = _state.value.copy(searchResults = emptyList(), searching = false)
                return
            }

            searchJob = viewModelScope.launch {
                // Typing within 180 ms cancels this job during the delay, so only the last keyword
                // reaches the repository.
                delay(180) // debounce saat cari
                val hasil = repo.searchProducts(value, _state.value.teamId)
                _state.value = _state.value.copy(searchResults = hasil, searching = false)
            }
        }

}
