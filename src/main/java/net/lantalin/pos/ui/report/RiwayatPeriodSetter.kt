/*
 * Stores a chosen Period into the shared state that readers observe.
 */
package net.lantalin.pos.ui.report

import androidx.compose.runtime.MutableState

internal class RiwayatPeriodSetter(
    private val period: MutableState<Period>,
) : (Period) -> Unit {
    override fun invoke(it: Period) {
        period.value = it
    }
}
