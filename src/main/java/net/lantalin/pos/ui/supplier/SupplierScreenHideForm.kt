/*
 * Closes the supplier form by setting the shared visibility state to false.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierScreenHideForm(
    private val showFormState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showFormState.value = false
    }
}
