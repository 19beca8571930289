/*
 * Cancels the prompt by clearing askOpen, and keeps any cash text already typed.
 */
package net.lantalin.pos.ui.home

import androidx.compose.runtime.MutableState

internal class ShiftCardDismiss(
    private val askOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        askOpen.value = false
    }
}
