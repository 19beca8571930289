/*
 * Stores the opening balance exactly as typed; digits are extracted only at save time.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class AccountOpeningChange(
    private val openingState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        openingState.value = value
    }
}
