/*
 * A no-argument callback that clears the shift gate, calls toggleShift with false and 0L on the
 * home model, then switches the app to the POS section.
 */
package net.lantalin.pos.ui

import androidx.compose.runtime.MutableState
import net.lantalin.pos.ui.app.AppViewModel
import net.lantalin.pos.ui.app.Section
import net.lantalin.pos.ui.home.HomeViewModel

internal class ReadyOpenPosAction(
    private val homeVm: HomeViewModel,
    private val appVm: AppViewModel,
    private val shiftGate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        shiftGate.value = false
        homeVm.toggleShift(false, 0L)
        appVm.go(Section.Pos)
    }
}
