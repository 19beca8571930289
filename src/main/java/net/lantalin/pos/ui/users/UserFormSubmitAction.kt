/*
 * Handles form submission by choosing add or update based on whether a user is being edited. The
 * form closes only inside the callback that the view model runs.
 */
package net.lantalin.pos.ui.users

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.UserEntity

internal class UserFormSubmitAction(
    private val vm: UsersViewModel,
    private val editing: MutableState<UserEntity?>,
    private val showForm: MutableState<Boolean>,
) : (String, String, String, String, String) -> Unit {
    override fun invoke(name: String, username: String, pin: String, role: String, code: String) {
        val user = editing.value
        if (user == null) {
            vm.add(name, username, pin, role, code) {
                // The form stays open until the view model invokes this callback.
                showForm.value = false
            }
        } else {
            // PIN kosong berarti PIN lama tidak diganti
            val newPin = pin.ifBlank { null }

            // Update takes no username, so a username typed while editing is ignored.
            vm.update(
                user = user,
                name = name,
                role = role,
                newPin = newPin,
                code = code,
            ) {
                showForm.value = false
            }
        }
    }
}
