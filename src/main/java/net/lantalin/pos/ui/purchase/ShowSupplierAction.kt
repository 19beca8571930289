/*
 * A no-argument callback that opens the supplier dialog by setting the shared state flag to true.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Buka dialog pemasok. */
internal class ShowSupplierAction(
    private val showSupplierDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Delegated property: assignments write straight into the MutableState passed in, so readers
     * of that state recompose.
     */
    private var showSupplier by showSupplierDelegate

    override fun invoke() {
        showSupplier = true
    }
}
