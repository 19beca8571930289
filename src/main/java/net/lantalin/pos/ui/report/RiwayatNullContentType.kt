/*
 * Returns null for any item, so every item shares one content type.
 */
package net.lantalin.pos.ui.report

internal object RiwayatNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
