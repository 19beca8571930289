/*
 * Adapts a per-user content-type function to index lookups over a fixed user list.
 */
package net.lantalin.pos.ui.app

import net.lantalin.pos.data.db.UserEntity

// Maps a list index to the content type of the user at that index
class LoginUserContentTypeAt(
  private val contentType: (UserEntity) -> Any?,
  private val items: List<UserEntity>,
) : (Int) -> Any? {
  /**
   * The index must lie within the bounds of items.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
