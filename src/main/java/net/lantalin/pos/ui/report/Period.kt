package net.lantalin.pos.ui.report

/** Periode laporan: batas `from`/`to` dan label ringkasan. */
data class Period(val from: String, val to: String, val label: String)
