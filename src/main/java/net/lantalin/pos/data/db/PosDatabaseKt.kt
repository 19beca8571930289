package net.lantalin.pos.data.db

/** Naikkan versi ini setiap kali skema berubah (dan tambahkan Migration-nya). */
const val DB_SCHEMA_VERSION = 25
