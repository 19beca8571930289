/*
 * Opens the form for a new supplier by clearing the form target first and then showing the form.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.SupplierEntity

internal class SupplierScreenAddAction(
    private val formTargetState: MutableState<SupplierEntity?>,
    private val showFormState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The target is null here, whereas the edit action stores the chosen supplier.
        formTargetState.value = null
        showFormState.value = true
    }
}
