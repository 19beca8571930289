/*
 * Label size presets pairing barcode height in dots with module width.
 */
package net.lantalin.pos.ui.barcode

// ── Ukuran barcode: tinggi (dot) dan lebar modul ──
enum class BarcodeScale(val label: String, val heightDots: Int, val moduleWidth: Int) {
    KECIL("Kecil", 50, 2),
    SEDANG("Sedang", 80, 2),
    BESAR("Besar", 120, 3),
}
