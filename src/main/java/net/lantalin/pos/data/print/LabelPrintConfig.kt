package net.lantalin.pos.data.print

/** Pengaturan cetak label barcode: tampilkan nama/harga, tinggi barcode (dot) dan lebar modul. */
data class LabelPrintConfig(val showName: Boolean, val showPrice: Boolean, val heightDots: Int, val moduleWidth: Int)
