/*
 * Home screen tabs; AppState starts on BERANDA by default.
 */
package net.lantalin.pos.ui.app

enum class HomeTab { BERANDA, KELOLA, LAPORAN, AKUN }
