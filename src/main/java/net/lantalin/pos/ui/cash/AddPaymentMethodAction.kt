/*
 * Click handler that calls the onAdd callback with no arguments.
 */
package net.lantalin.pos.ui.cash

private class AddPaymentMethodAction(private val onAdd: () -> Unit) : () -> Unit {
    override fun invoke() {
        onAdd()
    }
}
