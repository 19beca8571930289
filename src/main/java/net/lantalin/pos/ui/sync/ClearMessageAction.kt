/*
 * A function object that clears the shared message state each time it is invoked.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState

internal class ClearMessageAction(private val message: MutableState<String?>) : () -> Unit {

    override fun invoke() { message.value = null }
}
