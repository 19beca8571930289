/*
 * Opens the user form in add mode by clearing the edited user first.
 */
package net.lantalin.pos.ui.users

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.UserEntity

internal class AddUserAction(
    private val editing: MutableState<UserEntity?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Because this is null, UserFormSubmitAction will call add rather than update.
        editing.value = null
        showForm.value = true
    }
}
