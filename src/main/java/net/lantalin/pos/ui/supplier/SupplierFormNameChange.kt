/*
 * Writes each new name string straight into the shared name state, replacing the previous value.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

internal class SupplierFormNameChange(
    private val nameState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
