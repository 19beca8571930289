/*
 * Keeps one PosUiState in a StateFlow that the screen observes, filled from the repository. The
 * first init coroutine reads the business mode, seeds data, builds the search index and reads
 * settings, then loads the menu, customers and quantity promos in that order. Separate coroutines
 * collect the cart, drafts, outbox count, kasir, tables, payment methods, vouchers and stock
 * units. Each collector writes a copy of the current state that changes only its own fields, so
 * the other fields survive.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.text.toDoubleOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository

// Holds the POS UI state and starts the background jobs that load settings and the menu
// and collect the cart and the reference lists.
class PosViewModel(private val repo: PosRepository) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads the read-only view exposed as state.
     */
    private val _state = MutableStateFlow(PosUiState())
    val state: StateFlow<PosUiState> = _state.asStateFlow()

    /**
     * Outlet id that drives the kasir query below; while it is blank no query runs and the kasir
     * name and id stay empty.
     */
    private val kasirNameState = MutableStateFlow("")

    private var kasirName: String = ""

    private var kasirId: String = ""

    var isOwner: Boolean = false

    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            val mode = repo.businessMode()
            // Seeding takes the mode read just above and finishes before teams, categories or the
            // menu are read.
            repo.seedIfEmpty(mode)
            repo.ensureSearchIndex()
            repo.device()
            // Pilih tim yg ditandai isDefault, atau tim pertama.
            val teams  = repo.teams()
            // With no team flagged default the first team is used; with no teams at all the state
            // falls back to the id umum and the name Umum.
            val initTeam = teams.firstOrNull { it.isDefault } ?: teams.firstOrNull()
            // A ppn-persen value that does not parse becomes 0.0, and the category list always
            // starts with Semua.
            _state.value = _state.value.copy(
                businessMode = mode,
                displayMode  = repo.displayMode(),
                teams        = teams,
                selectedTeamId   = initTeam?.id ?: "umum",
                selectedTeamName = initTeam?.name ?: "Umum",
                ppn          = repo.setting("ppn-persen", "0").toDoubleOrNull() ?: 0.0,
                ppnType      = repo.setting("ppn-tipe", "inclusive"),
                categories   = listOf("Semua") + repo.categories(),
                storeProfile = repo.storeProfile()
            )
            // These run after the state copy above, so the mode and settings are already stored
            // when they start.
            loadMenu()
            refreshCustomers("")
            loadQtyPromos()
        }

        viewModelScope.launch {
            repo.cartFlow().collect { lines ->
                val sub = lines.sumOf { it.lineTotal }
                // The customer discount is looked up again on every cart change; with no selected
                // customer, or a discount of zero or less, disc is 0.
                val cs   = _state.value.selectedCustomer?.let { repo.customer(it.id) }
                val disc = if (cs != null && cs.diskonPersen > 0) sub * cs.diskonPersen / 100.0 else 0.0
                val s    = _state.value
                // Inclusive prices already hold the tax: with sub 110000, no discount and ppn 10,
                // dpp is 110000 / 1.1 = 100000 and total stays 110000.
                val dpp  = when (s.ppnType) {
                    "inclusive" -> (sub - disc) / (1 + s.ppn / 100.0)
                    else        -> sub - disc
                }
                // Only exclusive adds tax: with sub 110000 and ppn 10, tax is 11000 and total is
                // 121000. Any other ppnType charges no tax.
                val tax   = when (s.ppnType) {
                    "inclusive" -> 0.0
                    "exclusive" -> dpp * s.ppn / 100.0
                    else        -> 0.0
                }
                val tot  = when (s.ppnType) {
                    "inclusive" -> sub - disc
                    else        -> dpp + tax
                }
                // s is read after the suspending customer lookup and written with no suspension in
                // between, so this copy drops no update made meanwhile.
                _state.value = s.copy(
                    branchDiscountPct   = cs?.diskonPersen ?: 0.0,
                    cart     = lines, subtotal = sub, dpp = dpp, tax = tax, total = tot,
                    // Free items dari promo gratis — re-derive supaya refresh otomatis tiap cart berubah.
                    freeItems = popHargaKhususFree(
                        lines = lines,
                        activeBundles = s.activeBundles,
                        activeQtyPromos = s.activeQtyPromos,
                        menuItems = s.menuItems,
                        branchPrices = s.branchHargaKhususPrices
                    )
                )
            }
        }
        viewModelScope.launch { repo.draftsFlow().collect { _state.value = _state.value.copy(drafts = it) } }
        viewModelScope.launch { repo.pendingOutboxFlow().collect { pending ->
            _state.value = _state.value.copy(pendingOutboxCount = pending)
        } }
        // Baca nama & id kasir.
        viewModelScope.launch {
            // flatMapLatest cancels the previous kasir query whenever the outlet id changes.
            kasirNameState
                .flatMapLatest { outletId -> if (outletId.isBlank()) 
                    flowOf(emptyList()) else repo.kasirNameFlow(outletId) }
                .collect { kasirs ->
                    kasirName = kasirs.firstOrNull()?.nama.orEmpty()
                    kasirId = kasirs.firstOrNull()?.id.orEmpty()
                }
        }
        // Baca daftar meja.
        viewModelScope.launch {
            // Each reference list replaces the previous list whole on every emission.
            repo.tablesFlow().collect { tables -> _state.value = _state.value.copy(tables = tables) }
        }
        // Baca metode pembayaran.
        viewModelScope.launch {
            repo.paymentMethodsFlow().collect { views -> _state.value = _state.value.copy(paymentMethods = views) }
        }
        // Baca daftar voucher.
        viewModelScope.launch {
            repo.vouchersFlow().collect { vs -> _state.value = _state.value.copy(vouchers = vs) }
        }
        // Baca stock units.
        viewModelScope.launch {
            repo.stockUnitsFlow().collect { units -> _state.value = _state.value.copy(stockUnits = units) }
        }
    }

}
