/*
 * Key selector for login-user lists that returns each user's id.
 */
package net.lantalin.pos.ui.app

import net.lantalin.pos.data.db.UserEntity

// Stable list key for a login user: its id
internal object LoginUserKey : (UserEntity) -> Any {
  override fun invoke(it: UserEntity): Any {
    return it.id
  }
}
