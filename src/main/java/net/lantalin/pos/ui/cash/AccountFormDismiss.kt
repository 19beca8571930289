/*
 * Wraps a dismiss callback as a no-argument function that simply calls it.
 */
package net.lantalin.pos.ui.cash

internal class AccountFormDismiss(
    private val onDismiss: () -> Unit,
) : Function0<Unit> {
    override operator fun invoke() = onDismiss()
}
