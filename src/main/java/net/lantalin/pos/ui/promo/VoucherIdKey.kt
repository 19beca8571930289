/*
 * Maps a voucher to its id, which serves as the lazy-list item key.
 */
package net.lantalin.pos.ui.promo

import net.lantalin.pos.data.db.VoucherEntity

internal object VoucherIdKey : Function1<VoucherEntity, Any> {
    override fun invoke(it: VoucherEntity): Any = it.id
}
