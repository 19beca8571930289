/*
 * Callback that switches the shared movement type state to OUT.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetTypeOut(private val type: MutableState<String>) : () -> Unit {
    override fun invoke() {
        type.value = "OUT"
    }
}
