/*
 * Adapts a MutableState of Period into a plain setter callback that overwrites the stored period.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.MutableState

internal class PeriodSetter(
    private val period: MutableState<Period>,
) : (Period) -> Unit {
    override fun invoke(value: Period) {
        period.value = value
    }
}
