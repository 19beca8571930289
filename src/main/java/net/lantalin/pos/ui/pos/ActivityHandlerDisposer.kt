/*
 * Runs when the Compose effect that installed the activity's key and scan handlers is disposed. It
 * clears all six handler fields and turns scan capture off; a null activity makes it a no-op.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.runtime.DisposableEffectResult
import net.lantalin.pos.ui.MainActivity

internal class ActivityHandlerDisposer(private val activity: MainActivity?) : DisposableEffectResult {
    override fun dispose() {
            activity?.scanHandler = null
            activity?.openSearchHandler = null
            activity?.cartKeyHandler = null
            activity?.commandKeyHandler = null
            activity?.escHandler = null
            activity?.qtyEntryHandler = null
            activity?.scanCaptureEnabled = false
        }
}
