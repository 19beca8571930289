/*
 * Passes a new quantity for a cart line to the repository, except for synthetic lines.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import net.lantalin.pos.data.db.CartLineEntity

fun PosViewModel.setQty(line: CartLineEntity, qty: Double) = viewModelScope.launch {
    if (isSynthetic(line)) return@launch // qty baris sintetis tidak diedit manual
    repo.changeQty(line, qty)
}
