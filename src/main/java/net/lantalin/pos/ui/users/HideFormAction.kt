/*
 * Closes the user form by clearing its flag and leaves the edited user unchanged.
 */
package net.lantalin.pos.ui.users

import androidx.compose.runtime.MutableState

internal class HideFormAction(private val showForm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showForm.value = false
    }
}
