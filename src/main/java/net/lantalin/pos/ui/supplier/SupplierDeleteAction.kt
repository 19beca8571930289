/*
 * Marks a supplier for deletion by storing it in the shared delete-target state. No deletion
 * happens in this class.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.SupplierEntity

internal class SupplierDeleteAction(
    private val s: SupplierEntity,
    private val deleteTargetState: MutableState<SupplierEntity?>
) : Function0<Unit> {
    override fun invoke() {
        deleteTargetState.value = s
    }
}
