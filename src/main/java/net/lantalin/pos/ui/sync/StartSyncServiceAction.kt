/*
 * Wraps SyncService.start in a no-argument callback for use as a button onClick.
 */
package net.lantalin.pos.ui.sync

import android.content.Context
import net.lantalin.pos.sync.SyncService

internal fun startSyncServiceAction(ctx: Context): () -> Unit = { SyncService.start(ctx) }
