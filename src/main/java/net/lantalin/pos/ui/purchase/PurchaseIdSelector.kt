/*
 * Returns a purchase's id as Any, usable as a list item key.
 */
package net.lantalin.pos.ui.purchase

import net.lantalin.pos.data.db.PurchaseEntity

internal object PurchaseIdSelector : (PurchaseEntity) -> Any {
    override fun invoke(it: PurchaseEntity) = it.id
}
