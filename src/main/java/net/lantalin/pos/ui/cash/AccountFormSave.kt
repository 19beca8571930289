/*
 * Reads name, type and opening text when invoked rather than when built, and passes them to the
 * save callback.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class AccountFormSave(
    private val onSave: (String, String, Long) -> Unit,
    private val nameState: MutableState<String>,
    private val typeState: MutableState<String>,
    private val openingState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        onSave(
            nameState.value,
            typeState.value,
            // Only the digits of the typed opening balance count; anything unparsable becomes 0
            openingState.value.filter { it.isDigit() }.toLongOrNull() ?: 0L
        )
    }
}
