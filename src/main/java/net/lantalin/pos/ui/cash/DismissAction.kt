/*
 * Wraps a dismiss callback as an object that only forwards each call.
 */
package net.lantalin.pos.ui.cash

internal class DismissAction(
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onDismiss()
    }
}
