/*
 * Binds one draft to the delete callback, giving a no-argument handler for a click.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

internal class DraftDeleteAction(
    private val onDelete: (DraftEntity) -> Unit,
    private val draft: DraftEntity
) : () -> Unit {
    override fun invoke() {
        onDelete(draft)
    }
}
