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

    // Nama lain yang dipakai layar: alias ke palet yang sama (JvmName: getter beda huruf besar/kecil
    // saja akan bentrok di JVM).
    @get:JvmName("navyAlias") val navy get() = Navy
    @get:JvmName("primaryAlias") val primary get() = Primary
    @get:JvmName("primarySoftAlias") val primarySoft get() = PrimarySoft
    @get:JvmName("greenAlias") val green get() = Green
    @get:JvmName("redAlias") val red get() = Red
    @get:JvmName("bgAlias") val bg get() = Bg
    @get:JvmName("borderAlias") val border get() = Border
    @get:JvmName("inkAlias") val ink get() = Ink
    @get:JvmName("mutedAlias") val muted get() = Muted
    @get:JvmName("mutedInkAlias") val mutedInk get() = MutedInk
    @get:JvmName("dangerAlias") val danger get() = Red
    val Danger get() = Red
    @get:JvmName("cardAlias") val card get() = Surface
    val Card get() = Surface
    val success get() = Green
    val accent get() = Primary
    val accent2 get() = PrimaryDark
    val blue get() = Teal
    val line get() = Border
    val hairline get() = Border
    val inkMute get() = MutedInk
}
