/*
 * Maps a supplier to its id, for use as the key of a list item.
 */
package net.lantalin.pos.ui.supplier

import net.lantalin.pos.data.db.SupplierEntity

internal object SupplierIdSelector : Function1<SupplierEntity, Any> {
    override fun invoke(it: SupplierEntity): Any {
        return it.id
    }
}
