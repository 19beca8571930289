/*
 * Callable that sets the pending restore Uri to null, the same reset RestoreConfirmClick performs
 * first.
 */
package net.lantalin.pos.ui.account

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ClearPendingRestore(
    private val pendingRestore: MutableState<Uri?>,
) : Function0<Unit> {
    override fun invoke() {
        pendingRestore.value = null
    }
}
