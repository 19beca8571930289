/*
 * Keys each draft by its id and ignores its list position.
 */
package net.lantalin.pos.ui.pos.components

import net.lantalin.pos.data.db.DraftEntity

internal object DraftKeyFunction : (Int, DraftEntity) -> Any {
    override fun invoke(index: Int, draft: DraftEntity): Any = draft.id
}
