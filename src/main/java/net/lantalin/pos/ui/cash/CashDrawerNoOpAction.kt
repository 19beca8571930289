/*
 * Supplies a callback that does nothing when invoked.
 */
package net.lantalin.pos.ui.cash

private object CashDrawerNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
