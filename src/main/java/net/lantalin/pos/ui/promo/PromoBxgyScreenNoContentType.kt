/*
 * Returns null for every item, so no item gets a content type.
 */
package net.lantalin.pos.ui.promo

private object PromoBxgyScreenNoContentType : (Any?) -> Any? { override fun invoke(o: Any?) = null }
