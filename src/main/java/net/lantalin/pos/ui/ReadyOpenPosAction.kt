/*
 * Confirm callback of the "shift not open" dialog: it clears the shift gate and switches the app
 * to the POS section without opening a shift (the dialog only warns).
 */
package net.lantalin.pos.ui

import androidx.compose.runtime.MutableState
import net.lantalin.pos.ui.app.AppViewModel
import net.lantalin.pos.ui.app.Section

internal class ReadyOpenPosAction(
    private val appVm: AppViewModel,
    private val shiftGate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        shiftGate.value = false
        appVm.go(Section.Pos)
    }
}
