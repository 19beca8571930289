/*
 * Keeps the point-of-sale screen state in one StateFlow and turns user actions into PosRepository
 * calls. Every action replaces the whole PosUiState through copy, and coroutine actions read the
 * latest value when they resume. Customer, draft and unit actions suspend on the repository inside
 * viewModelScope, then write results back and mostly set sheet to NONE. User feedback goes through
 * the message field as Indonesian text.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.DraftEntity
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.data.repo.PosRepository

class PosViewModel(private val repo: PosRepository) : ViewModel() {
    private val _state = MutableStateFlow(PosUiState())
    private val state: StateFlow<PosUiState> = _state.asStateFlow()

    fun chooseUnit(target: ProductRow) = viewModelScope.launch {
        // unitTarget must be set before this is called, otherwise the coroutine ends without
        // changing anything.
        val current = state.value.unitTarget ?: return@launch
        repo.changeUnit(current, target)
        closeSheet()
    }
    fun onCustomerKeyword(value: String) {
        _state.value = _state.value.copy(customerKeyword = value)
        // Each keystroke starts its own search, and each result replaces customers when that
        // search completes.
        viewModelScope.launch { refreshCustomers(value) }
    }
    private suspend fun refreshCustomers(keyword: String) {
        _state.value = _state.value.copy(customers = repo.searchCustomers(keyword))
    }
    fun selectCustomer(customer: CustomerEntity) = viewModelScope.launch {
        _state.value = _state.value.copy(
            customerId = customer.id,
            customerName = customer.name,
            customerDebt = repo.customerDebt(customer.id),
            customerSaldo = customer.saldo,
            customerPoints = customer.points,
            sheet = PosSheet.NONE
        )
    }
    /**
     * The teamId default is read from the current state at call time.
     */
    fun addCustomer(name: String, phone: String, email: String, teamId: String = _state.value.teamId) = viewModelScope.launch {
        runCatching {
            val customer = repo.addCustomer(name, phone, email, teamId)
            // selectCustomer starts a separate coroutine, so its debt lookup runs outside this
            // runCatching.
            selectCustomer(customer)
            _state.value = _state.value.copy(message = "CRM ${customer.name} disimpan")
        }.onFailure {
            _state.value = _state.value.copy(message = it.message ?: "CRM gagal disimpan")
        }
    }
    fun showOrderTab(show: Boolean) {
        _state.value = _state.value.copy(showOrderTabs = show)
    }
    fun setOrderType(type: String?) {
        _state.value = _state.value.copy(orderType = type)
    }
    fun selectTable(id: String?) {
        // Whitespace-only ids clear the table, so "  " becomes null and " 5 " becomes "5".
        _state.value = _state.value.copy(tableId = id?.trim()?.takeIf { it.isNotBlank() }, sheet = PosSheet.NONE)
    }
    fun setGuestName(name: String) {
        _state.value = _state.value.copy(guestName = name.trim(), sheet = PosSheet.NONE)
    }

    fun saveDraft() = viewModelScope.launch {
        val current = state.value
        if (current.lines.isEmpty()) {
            _state.value = current.copy(message = "Keranjang masih kosong")
            return@launch
        }
        // The table takes priority for the label, so tableId "5" gives "Meja 5", and the customer
        // name is used only without a table.
        val label = current.tableId?.let { "Meja $it" } ?: current.customerName
        repo.saveDraft(label, current.customerId, current.customerName, current.tableId,
            current.orderType, current.totals.grandTotal, current.lineCount)
        _state.value = _state.value.copy(sheet = PosSheet.NONE, message = "Pesanan disimpan sebagai draft")
    }

    fun restoreDraft(draft: DraftEntity) = viewModelScope.launch {
        repo.restoreDraft(draft)
        // The customer is looked up only when the draft has an id, so saldo and points otherwise
        // fall back to 0.
        val customer = draft.customerId?.let { repo.customer(it) }
        _state.value = _state.value.copy(
            sheet = PosSheet.NONE,
            customerId = draft.customerId,
            customerName = draft.customerName,
            customerDebt = repo.customerDebt(draft.customerId),
            customerSaldo = customer?.saldo ?: 0L,
            customerPoints = customer?.points ?: 0L,
            orderType = draft.orderType,
            tableId = draft.tableId
        )
    }

}
