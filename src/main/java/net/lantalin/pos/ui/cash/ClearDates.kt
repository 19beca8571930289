/*
 * Empties both custom date fields and leaves the chosen period preset unchanged.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class ClearDates(
    private val fromDate: MutableState<String>,
    private val untilDate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        fromDate.value = ""
        untilDate.value = ""
    }
}
