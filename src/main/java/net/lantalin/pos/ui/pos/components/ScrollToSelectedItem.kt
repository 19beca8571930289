/*
 * Animates the list until the item at the current selectedIndex is at the top, suspending until
 * the scroll ends.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

// Failures while scrolling are ignored.
internal suspend fun scrollToSelectedItem(listState: LazyListState, selectedIndex: MutableState<Int>) {
    runCatching {
        listState.animateScrollToItem(selectedIndex.value)
    }
}
