/*
 * Callback that sets the shared flag to show category management.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class ShowManageCategories(private val showManageCat: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showManageCat.value = true
    }
}
