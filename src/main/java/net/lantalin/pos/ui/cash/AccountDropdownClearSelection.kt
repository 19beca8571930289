/*
 * Clears the account choice by sending null to onSelect, then closes the dropdown through isOpen.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class AccountDropdownClearSelection(
    private val onSelect: (String?) -> Unit,
    private val isOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSelect(null)
        isOpen.value = false
    }
}
