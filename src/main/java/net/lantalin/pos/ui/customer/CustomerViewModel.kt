/*
 * Keeps the customer list for the current search text, the customer groups and a one-shot status
 * message for CustomersScreen. save, delete and topUp run in viewModelScope and post a message,
 * which the screen clears with consumeMessage after showing it.
 */
package net.lantalin.pos.ui.customer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.repo.PosRepository

class CustomerViewModel(private val repo: PosRepository) : ViewModel() {
    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    private val query = MutableStateFlow("")
    fun search(q: String) { query.value = q }
    @OptIn(ExperimentalCoroutinesApi::class)
    val customers: StateFlow<List<CustomerEntity>> = query.flatMapLatest { repo.customersFlow(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val teams: StateFlow<List<TeamEntity>> = repo.teamsFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** onDone runs only when the save succeeds; on failure the repository's text is shown. */
    fun save(id: String?, name: String, phone: String, email: String, teamId: String?, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.saveCustomer(id, name, phone, email, teamId)
                .onSuccess { _message.value = "Pelanggan tersimpan"; onDone() }
                .onFailure { _message.value = it.message }
        }
    }

    fun delete(id: String) {
        viewModelScope.launch {
            repo.deleteCustomer(id)
            _message.value = "Pelanggan dihapus"
        }
    }

    /** A refused top-up (zero amount, walk-in customer, server not reached) keeps the dialog open. */
    fun topUp(customerId: String, amount: Long, onDone: () -> Unit) {
        viewModelScope.launch {
            repo.topUpSaldo(customerId, amount)
                .onSuccess { _message.value = "Saldo ditambahkan"; onDone() }
                .onFailure { _message.value = it.message }
        }
    }

    fun consumeMessage() { _message.value = null }

    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CustomerViewModel(repo) as T
    }
}
