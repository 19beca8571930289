/*
 * Opens the add-supplier panel by writing true into the shared MutableState; closing the panel is
 * not done here.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Buka panel tambah pemasok baru. */
internal class ShowAddSupplierAction(
    private val showAddSupplierDelegate: MutableState<Boolean>,
) : () -> Unit {
    private var showAddSupplier by showAddSupplierDelegate

    override fun invoke() {
        showAddSupplier = true
    }
}
