/*
 * Report period choices, each with the label shown for it.
 */
package net.lantalin.pos.ui.report

enum class Range(val label: String) { TODAY("Hari ini"), D7("7 Hari"), D30("30 Hari"), MONTH("Bulan ini") }
