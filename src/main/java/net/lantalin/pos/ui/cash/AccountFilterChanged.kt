/*
 * Writes the entered account id into the shared filter state, so "   " becomes null.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class AccountFilterChanged(
    private val accountId: MutableState<String?>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // A blank account id clears the filter
        accountId.value = it.ifBlank { null }
    }
}
