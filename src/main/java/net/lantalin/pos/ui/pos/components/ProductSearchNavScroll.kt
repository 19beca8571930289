/*
 * Animates the lazy list to the currently selected index, suspending until the scroll finishes.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Scroll ke item terpilih dengan animasi; kegagalan scroll diabaikan. */
internal suspend fun ProductSearchNavScroll(
    listState: LazyListState,
    selectedIndex: MutableState<Int>,
) {
    // Any thrown error is discarded.
    runCatching {
        listState.animateScrollToItem(selectedIndex.value)
    }
}
