/*
 * Maps each cash movement to its id for use as a per-item key.
 */
package net.lantalin.pos.ui.cash

import net.lantalin.pos.data.db.CashMovementEntity

/** Key selector for cash movement list items. */
internal object CashMovementIdSelector : (CashMovementEntity) -> Any {
    override fun invoke(item: CashMovementEntity): Any = item.id
}
