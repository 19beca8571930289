/*
 * Builds the same from/until/potongan JSON as the combo tier, and a missing untilQty prints null.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.DiscountValueEntity

internal val QtyPayloadValueJson: (DiscountValueEntity) -> String = {
    """{"from":${it.fromQty},"until":${it.untilQty ?: "null"},"potongan":${it.potongan}}"""
}
