/*
 * Binds one draft to the restore callback, giving a no-argument handler for a click.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

internal class DraftRestoreAction(
    private val onRestore: (DraftEntity) -> Unit,
    private val draft: DraftEntity
) : () -> Unit {
    override fun invoke() {
        onRestore(draft)
    }
}
