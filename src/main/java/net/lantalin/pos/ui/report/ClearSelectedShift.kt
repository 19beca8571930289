/*
 * Clears the shared shift selection by writing null into it, so anything reading that state sees
 * no shift chosen.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.ShiftEntity

internal class ClearSelectedShift(
    private val selected: MutableState<ShiftEntity?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = null
    }
}
