/*
 * Renders the login user at an index by passing it, with a callback, to UserRow.
 */
package net.lantalin.pos.ui.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.UserEntity

class LoginUserItem(
  private val items: List<UserEntity>,
  private val selected: MutableState<UserEntity?>,
) {
  @Composable
  public operator fun LazyItemScope.invoke(
    index: Int,
  ) {
    val u = items.get(index)
    UserRow(
      u,
      {
        // The callback stores this user in the shared selected state, so composables that read it
        // recompose.
        selected.value = u
      },
    )
  }
}
