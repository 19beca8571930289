/*
 * Removes a cart line, leaving bonus lines untouched.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import net.lantalin.pos.data.db.CartLineEntity

fun PosViewModel.removeLine(line: CartLineEntity) = viewModelScope.launch {
    if (isBonus(line)) return@launch
    if (isTebus(line)) {
        // Tebus lines are kept in state picks rather than the repository, so drop by id and
        // recalc.
        _state.value.let { s ->
            _state.value = recalc(s.copy(tebusPicks = s.tebusPicks.filterNot { it.id == line.id }))
        }
    } else repo.removeLine(line)
}
