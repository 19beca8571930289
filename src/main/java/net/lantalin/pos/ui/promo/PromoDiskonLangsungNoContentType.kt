/*
 * Content-type function that returns null for any row it is given.
 */
package net.lantalin.pos.ui.promo

// Rows in the list share no content type.
internal object PromoDiskonLangsungNoContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? {
        return null
}}
