/*
 * Drives the point-of-sale screen by holding one PosUiState in a StateFlow that the UI observes.
 * Each change replaces the whole state through copy, then usually passes it through recalc.
 * checkout takes a snapshot of the state, checks the shift and the payment rules, saves the sale
 * through PosRepository, then clears the customer, voucher and table data and stores the receipt.
 * resetSession clears the repository cart and restores the default customer and team.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository

class PosViewModel(
    private val repo: PosRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PosUiState())
    val state: StateFlow<PosUiState> = _state.asStateFlow()

    /**
     * Both names start empty. checkout sends them to the repository as null while blank, but the
     * shift lookup gets kasirId unchanged.
     */
    var kasirName: String = ""
        private set
    var kasirId: String = ""
        private set

    // --- checkout ---

    fun checkout(splits: List<PosRepository.PaymentSplit>): Job {
        // Returns the Job so that a caller can wait until the sale is saved or refused.
        return viewModelScope.launch {
            val s = _state.value
            // An empty cart ends the call without setting any error message.
            if (s.lines.isEmpty()) return@launch

            // Shift wajib terbuka sebelum checkout. Tanpa shift, blok dengan pesan.
            val shift = repo.currentShiftOf(kasirId)
            if (shift == null) {
                _state.value = s.copy(errorMessage = "Shift belum dibuka. Buka shift dulu sebelum berjualan.")
                return@launch
            }

            val grandTotal = s.totals.grandTotal
            // Hitung dari payment yang valid (nominal > 0), maksimal 2 metode
            val validPayments = splits.filter { it.amount > 0 }.take(2)

            if (validPayments.isEmpty() && grandTotal > 0) {
                _state.value = s.copy(errorMessage = "Masukkan pembayaran dulu")
                return@launch
            }

            val totalPaid = validPayments.sumOf { it.amount }
            val cashPaid = validPayments.filter { it.method == "CASH" }.sumOf { it.amount }
            // Counts every non-cash method, SALDO and POIN included. In the example above,
            // totalPaid 70000 minus cashPaid 50000 gives nonCashAmount 20000.
            val nonCashAmount = totalPaid - cashPaid
            val saldoUsed = validPayments.filter { it.method == "SALDO" }.sumOf { it.amount }
            val poinRedeemed = validPayments.filter { it.method == "POIN" }.sumOf { it.amount }

            // Paying less than the bill is accepted only when a registered customer is selected.
            if (totalPaid < grandTotal && s.customerId == null) {
                _state.value = s.copy(errorMessage = "Pembayaran kurang, pilih customer dulu supaya hutang tercatat")
                return@launch
            }
            if ((saldoUsed > 0 || poinRedeemed > 0) && s.customerId == null) {
                _state.value = s.copy(errorMessage = "Saldo/Poin hanya untuk pelanggan terdaftar")
                return@launch
            }
            if (saldoUsed > s.customerSaldo) {
                _state.value = s.copy(errorMessage = "Saldo pelanggan tidak cukup")
                return@launch
            }
            if (poinRedeemed > s.customerPoints) {
                _state.value = s.copy(errorMessage = "Poin pelanggan tidak cukup")
                return@launch
            }
            // Non-cash tidak boleh melebihi tagihan plus hutang lama. Kelebihan CASH tetap boleh.
            if (nonCashAmount > grandTotal + s.existingDebt) {
                _state.value = s.copy(errorMessage = "Pembayaran non tunai melebihi total tagihan")
                return@launch
            }

            // A guest name is used only when no customer is selected and the name is not blank.
            val customerName = if (s.customerId == null && s.guestName.isNotBlank()) s.guestName else s.customerName
            
            val customerPhone = if (s.customerId != null) {
                repo.customer(s.customerId!!)?.phone
            } else null

            val res = try {
                repo.checkout(
                    lines = s.lines,
                    totals = s.totals,
                    payments = validPayments,
                    customerId = s.customerId,
                    customerName = customerName,
                    teamId = s.teamId,
                    orderType = s.orderType,
                    tableId = s.tableId,
                    kasirName = kasirName.takeIf { it.isNotBlank() },
                    kasirId = kasirId.takeIf { it.isNotBlank() },
                    voucherId = s.voucherId,
                    voucherLabel = s.voucherLabel
                )
            } catch (e: Exception) {
                // Builds on the current state rather than the snapshot s, so changes made during
                // the save are kept. The cart and the customer stay in place so the sale can be
                // tried again.
                _state.value = _state.value.copy(errorMessage = e.message ?: "Gagal menyimpan transaksi")
                return@launch
            }
            // On success the customer, voucher, table and payment data go back to their defaults,
            // but teamId is left as it was. The receipt takes the phone number looked up before
            // the save.
            _state.value = recalc(_state.value.copy(
                sheet = PosSheet.NONE,
                voucherId = null,
                voucherLabel = null,
                voucherDiscount = 0L,
                customers = emptyList(),
                customerSearch = "",
                customerId = null,
                customerName = "Umum",
                customerSaldo = 0L,
                customerPoints = 0L,
                existingDebt = 0L,
                interactedPayMethods = emptyList(),
                tableId = null,
                lastReceipt = Receipt(order = res.order, items = res.items, phone = customerPhone, payments = res.payments)
            ))

            // The customer list was emptied above, so it is loaded again with an empty search.
            refreshCustomers("")

        }
    }

    // Bersihkan sesi POS (keranjang + pelanggan/tim/voucher) balik ke default.
    fun resetSession() = viewModelScope.launch {
        // The repository cart is cleared before the state changes. The team becomes the default
        // team, then the first team, and finally "umum" when there are no teams.
        repo.clearCart()
        val team = _state.value.teams.firstOrNull { it.isDefault } ?: _state.value.teams.firstOrNull()
        _state.value = recalc(_state.value.copy(
            sheet = PosSheet.NONE, customerId = null, customerName = "Umum", customerSaldo = 0L,
            customerPoints = 0L, existingDebt = 0L, customerSearch = "", customers = emptyList(),
            voucherId = null, voucherLabel = null, voucherDiscount = 0L,
            interactedPayMethods = emptyList(), tableName = null, tableId = null,
            teamId = team?.id ?: "umum", teamName = team?.name ?: "Umum",
        ))
    }

    /**
     * Builds PosViewModel with the given repository for every requested class, without checking
     * modelClass.
     */
    class Factory(private val repo: PosRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PosViewModel(repo) as T
    }
}
