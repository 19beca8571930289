/*
 * Starts the detail load as a coroutine in the caller's scope, so a click handler can trigger it
 * without suspending; the load stops if that scope is cancelled.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.repo.PosRepository

internal fun launchDetailLoad(
    scope: CoroutineScope, repo: PosRepository, r: ReturnEntity,
    detailItems: MutableState<List<ReturnItemEntity>>,
    detail: MutableState<ReturnEntity?>,
) { scope.launch { loadDetail(repo, r, detailItems, detail) } }
