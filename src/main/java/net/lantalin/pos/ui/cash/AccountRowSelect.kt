/*
 * Picks one account by passing the row's id to onSelect, then sets isOpen to false so the dropdown
 * closes.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.AccountBalanceRow

private class AccountRowSelect(
    private val onSelect: (String) -> Unit,
    private val row: AccountBalanceRow,
    private val isOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSelect(row.id)
        isOpen.value = false
    }
}
