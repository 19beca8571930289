/*
 * Selects the ALL period preset and empties both custom date fields, so an earlier hand-entered
 * range is not kept alongside the preset.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class PeriodAll(
    private val period: MutableState<String>,
    private val fromDate: MutableState<String>,
    private val untilDate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        period.value = "ALL"
        fromDate.value = ""
        untilDate.value = ""
    }
}
