/*
 * Returns null for any product, so every menu grid cell shares one content type.
 */
package net.lantalin.pos.ui.pos.components

/** Default content type for menu grid cells: every cell has none. */
object RestoMenuGridNullItem : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
