/*
 * Writes each new address string straight into the shared address state, replacing the previous
 * value.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierFormAddressChange(
    private val addressState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        addressState.value = it
    }
}
