/*
 * Fetches a return's line items, then publishes the return as the shown detail.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.repo.PosRepository

internal suspend fun loadDetail(
    repo: PosRepository, r: ReturnEntity,
    detailItems: MutableState<List<ReturnItemEntity>>,
    detail: MutableState<ReturnEntity?>,
) {
    // Items go first, so a non-null detail already has matching items.
    detailItems.value = repo.returnItemsOf(r.id)
    detail.value = r
}
