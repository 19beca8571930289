/*
 * Smoothly scrolls the lazy list to the index held in the selected-index state.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.draftSheetScrollAfterDelete(
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
) {
    // Any failure during the animated scroll is caught and discarded rather than propagated.
    runCatching { listState.animateScrollToItem(selectedIndex.value) }
}
