/*
 * Fills a lazy list with one card per user, marks the signed-in user, and connects each card's
 * edit and delete taps to shared screen state. Edit stores the user and shows the form. Delete
 * only stores the user in deleteTarget.
 */
package net.lantalin.pos.ui.users

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import net.lantalin.pos.data.db.UserEntity

internal class UserListContent(
    private val users: State<List<UserEntity>>,
    private val currentUserId: String?,
    private val editing: MutableState<UserEntity?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<UserEntity?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // The state is read when invoke runs, so each build uses the latest list.
        val users = users.value
        // Items are keyed by id, so item state stays with its user when the list reorders. Lazy
        // lists reject duplicate keys, so ids must be unique.
        lazyListScope.items(users, key = { user -> user.id }) { user ->
            val isYou = user.id == currentUserId

            // Keying remember on user reuses the same lambda until that user value changes.
            val onEdit = remember(user) {
                {
                    editing.value = user
                    showForm.value = true
                }
            }

            val onDelete = remember(user) {
                {
                    deleteTarget.value = user
                }
            }

            UserCard(
                user = user,
                isYou = isYou,
                onEdit = onEdit,
                onDelete = onDelete,
            )
        }
    }
}
