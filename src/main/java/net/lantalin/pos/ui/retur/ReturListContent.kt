/*
 * Fills a lazy list from a state holding returns: a header item first, then either one placeholder
 * item or one keyed row per return. Every row gets the same coroutine scope, repository and the
 * two mutable detail states, so all rows share them.
 */
package net.lantalin.pos.ui.retur

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.ReturnEntity
import net.lantalin.pos.data.db.ReturnItemEntity
import net.lantalin.pos.data.repo.PosRepository

// Content of the LazyColumn in ReturListScreen: header, then either an empty placeholder or one row per return.
internal class ReturListContent(
    private val onNew: () -> Unit,
    private val returns: State<List<ReturnEntity>>,
    private val scope: CoroutineScope,
    private val repo: PosRepository,
    private val detailItems: MutableState<List<ReturnItemEntity>>,
    private val detail: MutableState<ReturnEntity?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            NewReturItem(onNew = onNew)
        }
        // The list is read each time the content is built, so an empty list gives exactly one
        // placeholder after the header.
        if (returns.value.isEmpty()) {
            lazyColumn.item {
                ReturListEmpty()
            }
        } else {
            val list = returns.value
            // Keying by id keeps each row's identity when returns are added, removed or reordered.
            // Duplicate ids make the lazy list throw.
            lazyColumn.items(list.size, ReturItemKeyAt(ReturIdKey, list), ReturItemContentTypeAt(ReturNullContentType, list)) { i ->
                ReturItemContent(list, i, scope, repo, detailItems, detail)
            }
        }
    }
}
