/*
 * Exports a backup to the Uri and returns text to show: success text, the failure's message, or a
 * fallback when that message is null.
 */
package net.lantalin.pos.ui.account

import android.content.Context
import android.net.Uri
import net.lantalin.pos.data.backup.Backup

internal suspend fun exportMessage(
    context: Context,
    uri: Uri,
): String =
    try {
        val stream = context.contentResolver.openOutputStream(uri)
            ?: throw IllegalStateException("Tidak bisa membuka tujuan")
        stream.use { Backup.exportTo(context, it) }
        "Backup berhasil disimpan"
    } catch (e: Exception) {
        e.message ?: "Gagal membuat backup"
    }
