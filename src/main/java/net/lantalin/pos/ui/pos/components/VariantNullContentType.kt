/*
 * Maps any argument, null included, to null without reading it.
 */
package net.lantalin.pos.ui.pos.components

internal val VariantNullContentType: (Any?) -> Nothing? = { null }
