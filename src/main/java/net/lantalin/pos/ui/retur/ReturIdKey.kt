/*
 * Gives a return record's id, for use as a list key.
 */
package net.lantalin.pos.ui.retur

import net.lantalin.pos.data.db.ReturnEntity

internal object ReturIdKey : (ReturnEntity) -> String {
    override fun invoke(r: ReturnEntity) = r.id
}
