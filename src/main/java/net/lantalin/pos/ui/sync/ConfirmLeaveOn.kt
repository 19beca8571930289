/*
 * Sets confirmLeaveState to true every time it is invoked.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.runtime.MutableState

internal class ConfirmLeaveOn(private val confirmLeaveState: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        confirmLeaveState.value = true
    }
}
