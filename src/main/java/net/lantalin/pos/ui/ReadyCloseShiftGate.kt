/*
 * A callback whose only effect is setting the shift gate to false.
 */
package net.lantalin.pos.ui

import androidx.compose.runtime.MutableState

internal class ReadyCloseShiftGate(
    private val shiftGate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { shiftGate.value = false }
}
