/*
 * Holds the point-of-sale palette as fixed, fully opaque Compose colors in one object, so screens
 * share these values instead of repeating literals.
 */
package net.lantalin.pos.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Palet warna POS.
 */
object PosColor {
    val Navy = Color(0xFF14324B)       // header / aksen gelap
    val Primary = Color(0xFF0E8A43)
    val PrimaryDark = Color(0xFF0B6E36)
    val PrimarySoft = Color(0xFFE7F5EC)
    val Selected = Color(0xFFA5DCBE)
    val Teal = Color(0xFF17A2B8)
    val Green = Color(0xFF16A34A)
    val GreenDark = Color(0xFF128A3E)
    val Red = Color(0xFFEF4444)
    val Amber = Color(0xFFB45309)

    val Bg = Color(0xFFF5F7F6)         // latar aplikasi
    val Surface = Color(0xFFFFFFFF)    // kartu / panel
    val Border = Color(0xFFE5E9E7)
    /**
     * Ink uses the same value as Navy, so body text matches dark accents, but the two are separate
     * fields and changing one leaves the other unchanged.
     */
    val Ink = Color(0xFF14324B)        // teks utama
    val Muted = Color(0xFF94A3B8)      // teks samar
    val MutedInk = Color(0xFF5B6B72)
}
