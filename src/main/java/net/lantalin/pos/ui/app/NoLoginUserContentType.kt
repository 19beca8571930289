/*
 * Content-type function that ignores its argument and always returns null.
 */
package net.lantalin.pos.ui.app

object NoLoginUserContentType : (Any?) -> Nothing? {
  override fun invoke(it: Any?) = null
}
