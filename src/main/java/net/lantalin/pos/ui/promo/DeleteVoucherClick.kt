/*
 * Click handler bound to one voucher that only marks it as the pending delete target; nothing is
 * removed here.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.VoucherEntity

internal class DeleteVoucherClick(
    private val v: VoucherEntity,
    private val deleteTarget: MutableState<VoucherEntity?>,
) : Function0<Unit> {
    override fun invoke() {
        deleteTarget.value = v
    }
}
