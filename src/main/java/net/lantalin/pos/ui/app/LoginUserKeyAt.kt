/*
 * Adapts a per-user key function to index lookups over a fixed user list.
 */
package net.lantalin.pos.ui.app

import net.lantalin.pos.data.db.UserEntity

// Maps a list index to the key of the user at that index
class LoginUserKeyAt(
  private val key: (UserEntity) -> Any,
  private val items: List<UserEntity>,
) : (Int) -> Any {
  /**
   * An out-of-range index throws.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
