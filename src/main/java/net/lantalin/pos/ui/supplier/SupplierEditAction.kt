/*
 * Opens the form for one supplier by making it the form target and then showing the form.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.SupplierEntity

internal class SupplierEditAction(
    private val s: SupplierEntity,
    private val formTargetState: MutableState<SupplierEntity?>,
    private val showFormState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // This is the supplier captured when the action was built, not one chosen at click time.
        formTargetState.value = s
        showFormState.value = true
    }
}
