/*
 * Copies the until-date text into shared state as typed, without parsing or trimming.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class UntilDateChanged(
    private val untilDate: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        untilDate.value = it
    }
}
