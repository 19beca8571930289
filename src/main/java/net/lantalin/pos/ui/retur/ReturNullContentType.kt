/*
 * Gives a null content type for any item, the same for all.
 */
package net.lantalin.pos.ui.retur

internal object ReturNullContentType : (Any?) -> Nothing? { override fun invoke(x: Any?) = null }
