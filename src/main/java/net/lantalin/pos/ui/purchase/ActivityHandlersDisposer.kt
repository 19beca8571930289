/*
 * When a Compose effect is disposed, this clears every handler slot on MainActivity and turns scan
 * capture off, so keys and scans stop reaching the screen. A null activity makes dispose do
 * nothing.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.DisposableEffectResult

import net.lantalin.pos.ui.MainActivity

/**
 * DisposableEffectResult yang mencabut semua handler keyboard/scan yang didaftarkan ke
 * [MainActivity] saat effect komposisi di-dispose.
 */
class ActivityHandlersDisposer(
    private val activity: MainActivity?,
) : DisposableEffectResult {
    override fun dispose() {
        activity?.setScanHandler(null)
        activity?.setOpenSearchHandler(null)
        activity?.setCartKeyHandler(null)
        activity?.setCommandKeyHandler(null)
        activity?.setEscHandler(null)
        activity?.setQtyEntryHandler(null)
        activity?.setScanCaptureEnabled(false)
    }
}
