/*
 * Serializes one discount tier to JSON, and a missing untilQty becomes a literal null.
 */
package net.lantalin.pos.data.repo

import net.lantalin.pos.data.db.DiscountValueEntity

internal val ComboPayloadValueJson: (DiscountValueEntity) -> String = {
    """{"from":${it.fromQty},"until":${it.untilQty ?: "null"},"potongan":${it.potongan}}"""
}
