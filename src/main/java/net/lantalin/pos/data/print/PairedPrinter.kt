package net.lantalin.pos.data.print

/** Printer yang sudah ter-pairing (nama + alamat MAC). */
data class PairedPrinter(val name: String, val mac: String)
