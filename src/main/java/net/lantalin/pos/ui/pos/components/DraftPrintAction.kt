/*
 * Binds one draft to the print callback, giving a no-argument handler for a click.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

internal class DraftPrintAction(
    private val onPrint: (DraftEntity) -> Unit,
    private val draft: DraftEntity
) : () -> Unit {
    override fun invoke() {
        onPrint(draft)
    }
}
