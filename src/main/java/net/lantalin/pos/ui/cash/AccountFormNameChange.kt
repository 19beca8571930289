/*
 * Forwards each typed name into a shared name state that the save callback later reads.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class AccountFormNameChange(
    private val nameState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
