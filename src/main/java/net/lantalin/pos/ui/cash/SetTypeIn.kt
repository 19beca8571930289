/*
 * Callback that switches the shared movement type state to IN.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetTypeIn(private val type: MutableState<String>) : () -> Unit {
    override fun invoke() {
        type.value = "IN"
    }
}
