/*
 * Writes each new phone string straight into the shared phone state, replacing the previous value.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierFormPhoneChange(
    private val phoneState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        phoneState.value = it
    }
}
