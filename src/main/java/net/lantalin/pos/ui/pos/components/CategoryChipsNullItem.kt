/*
 * Returns null for any item, so every category chip shares one content type.
 */
package net.lantalin.pos.ui.pos.components

/** Default content type for category chips: every chip has none. */
object CategoryChipsNullItem : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
