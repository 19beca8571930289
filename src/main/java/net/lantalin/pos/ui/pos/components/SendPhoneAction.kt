/*
 * Sends the phone text the state holds at the moment of invocation, not at construction.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.runtime.MutableState

internal class SendPhoneAction(
    private val onSend: (String) -> Unit,
    private val phoneState: MutableState<String>,
) : () -> Unit {
    override fun invoke() = onSend(phoneState.value)
}
