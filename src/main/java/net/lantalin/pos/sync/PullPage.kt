package net.lantalin.pos.sync

import org.json.JSONArray

/** Satu halaman data dari server. */
internal data class PullPage(
    val epoch: String,
    val reset: Boolean,
    val cursor: Long,
    val more: Boolean,
    val changes: JSONArray,
)
