/*
 * A no-argument callback that closes the clear dialog by writing false into the shared showClear
 * state.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState

/** Menutup dialog konfirmasi kosongkan (showClear = false). */
internal class HideClearDialogAction(private val showClear: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClear.value = false
    }
}
