/*
 * Callback that stores the chosen account id into shared selection state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetAccountId(private val accountId: MutableState<String?>) : (String) -> Unit {
    override fun invoke(value: String) {
        accountId.value = value
    }
}
