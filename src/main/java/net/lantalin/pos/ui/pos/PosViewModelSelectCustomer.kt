/*
 * Sets the chosen customer on the POS state, then reloads menu and quantity promos and reruns any
 * non-blank keyword search.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import net.lantalin.pos.data.db.CustomerEntity

fun PosViewModel.selectCustomer(customer: CustomerEntity) = viewModelScope.launch {
    // The "umum" id skips both lookups; otherwise the stored record replaces the passed one, which
    // remains the fallback.
    val live = if (customer.id == "umum") null else repo.liveCustomer(customer.id)
    val c = if (customer.id == "umum") null else repo.customer(customer.id)
    val resolved = c ?: customer
    val team = _state.value.teams.firstOrNull { it.id == resolved.teamId }
    val realCustomerId = resolved.id.takeUnless { it == "umum" }
    // With "umum", realCustomerId is null, so saldo and points become 0 and the guest name is
    // kept.
    _state.value = _state.value.copy(
        customerId = realCustomerId,
        customerName = resolved.name,
        debt = live ?: repo.customerDebt(realCustomerId),
        saldo = if (realCustomerId != null) resolved.saldo else 0,
        points = if (realCustomerId != null) resolved.points else 0,
        teamId = team?.id ?: _state.value.teamId,
        teamName = team?.name ?: _state.value.teamName,
        sheet = PosSheet.NONE,
        guestName = if (realCustomerId != null) "" else _state.value.guestName,
    )
    loadMenu(); loadQtyPromos()
    if (_state.value.keyword.isNotBlank()) onKeyword(_state.value.keyword)
}
