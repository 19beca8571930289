/*
 * Keeps the supplier list for the current search text and a one-shot status message for the
 * supplier screen. Each search call replaces the query, and flatMapLatest drops the previous
 * repository flow, so suppliers only ever emits results for the newest query. The list starts
 * empty and keeps its upstream for five seconds after the last collector stops. save and delete
 * run in viewModelScope and post a message, which the UI should clear with consumeMessage after
 * showing it.
 */
package net.lantalin.pos.ui.supplier

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.SupplierEntity
import net.lantalin.pos.data.repo.PosRepository

// ── Supplier ─────────────────────────────────────────────────────────────────

class SupplierViewModel(private val repo: PosRepository) : ViewModel() {
    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    private val query = MutableStateFlow("")
    fun search(q: String) { query.value = q }
    @OptIn(ExperimentalCoroutinesApi::class)
    val suppliers: StateFlow<List<SupplierEntity>> = query.flatMapLatest { repo.suppliersFlow(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * onDone runs only when the save succeeds; on failure the message becomes the exception's
     * message, which may be null.
     */
    fun save(id: String?, name: String, phone: String, address: String, onDone: () -> Unit): Job = viewModelScope.launch {
        repo.saveSupplier(id, name, phone, address)
            .onSuccess { _message.value = "Supplier tersimpan"; onDone() }
            .onFailure { _message.value = it.message }
    }

    fun delete(id: String): Job = viewModelScope.launch {
        repo.deleteSupplier(id)
        // The message is set once deleteSupplier returns without throwing.
        _message.value = "Supplier dihapus"
    }

    fun consumeMessage() { _message.value = null }

    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SupplierViewModel(repo) as T
    }
}
