/*
 * A shared zero-argument callback whose invocation does nothing at all.
 */
package net.lantalin.pos.ui.pos.components

internal object CatalogListNoOp : () -> Unit {
    override fun invoke() {}
}
