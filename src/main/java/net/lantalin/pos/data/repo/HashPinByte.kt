/*
 * Formats a byte as two lowercase hex digits; -1 prints as ff.
 */
package net.lantalin.pos.data.repo

internal val HashPinByte: (Byte) -> CharSequence = { "%02x".format(it) }
