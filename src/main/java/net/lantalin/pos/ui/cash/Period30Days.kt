/*
 * Selects the 30D period preset and empties both custom date fields, so an earlier hand-entered
 * range is not kept alongside the preset.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class Period30Days(
    private val period: MutableState<String>,
    private val fromDate: MutableState<String>,
    private val untilDate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        period.value = "30D"
        fromDate.value = ""
        untilDate.value = ""
    }
}
