/*
 * Copies the from-date text into shared state as typed, without parsing or trimming.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class FromDateChanged(
    private val fromDate: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        fromDate.value = it
    }
}
