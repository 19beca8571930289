/*
 * Selects the 7D period preset and empties both custom date fields, so an earlier hand-entered
 * range is not kept alongside the preset.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class Period7Days(
    private val period: MutableState<String>,
    private val fromDate: MutableState<String>,
    private val untilDate: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        period.value = "7D"
        fromDate.value = ""
        untilDate.value = ""
    }
}
