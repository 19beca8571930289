/*
 * Passes the form's current name, phone and address to the save callback when invoked.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierFormSaveAction(
    private val onSave: Function3<String, String, String, Unit>,
    private val nameState: MutableState<String>,
    private val phoneState: MutableState<String>,
    private val addressState: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // The states are read at call time, so the latest edits are sent, always in this name,
        // phone, address order.
        onSave.invoke(
            nameState.value,
            phoneState.value,
            addressState.value
        )
    }
}
