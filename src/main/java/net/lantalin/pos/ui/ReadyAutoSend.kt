package net.lantalin.pos.ui

import android.content.Context
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.report.autoSendClosedShift

/**
 * Mengirim laporan shift yang ditutup secara otomatis.
 */
internal fun readyAutoSend(context: Context, repo: PosRepository): suspend (String) -> Unit =
    { shiftId -> autoSendClosedShift(context, repo, shiftId) }
