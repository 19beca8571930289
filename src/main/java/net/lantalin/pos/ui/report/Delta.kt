package net.lantalin.pos.ui.report

/** Label perubahan beserta arahnya (naik atau netral). */
internal data class Delta(val label: String, val up: Boolean, val neutral: Boolean)
