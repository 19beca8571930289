/*
 * Returns null for any item, so every list item shares one content type.
 */
package net.lantalin.pos.ui.promo

private object NullContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
