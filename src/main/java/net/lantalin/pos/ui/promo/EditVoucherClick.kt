/*
 * Click handler bound to one voucher that stores it as the edited voucher and shows the form; it
 * is the edit counterpart of the add button's null case.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.VoucherEntity

internal class EditVoucherClick(
    private val v: VoucherEntity,
    private val editing: MutableState<VoucherEntity?>,
    private val showForm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        editing.value = v
        showForm.value = true
    }
}
