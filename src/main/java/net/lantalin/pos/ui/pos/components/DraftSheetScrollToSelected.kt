/*
 * Animates a lazy list so that the item at the currently selected index scrolls into view.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.draftSheetScrollToSelected(
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
) {
    // runCatching swallows any thrown exception, including cancellation when the animation is
    // interrupted, so it never reaches the caller.
    runCatching { listState.animateScrollToItem(selectedIndex.value) }
}
