/*
 * Opens the form for a new voucher: clearing editing first makes a later save pass a null id.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.VoucherEntity

internal class NewVoucherClick(
    private val editingState: MutableState<VoucherEntity?>,
    private val showFormState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingState.value = null
        showFormState.value = true
    }
}
