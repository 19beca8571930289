/*
 * Animates the lazy list to the selected row index and suspends until done.
 */
package net.lantalin.pos.ui.pos.components

/** Scroll ke row terpilih dengan animasi; kegagalan scroll diabaikan. */
internal suspend fun unitSheetScrollAfterDown(
    listState: androidx.compose.foundation.lazy.LazyListState,
    selectedIndex: androidx.compose.runtime.MutableState<Int>,
) {
    // Thrown errors are discarded silently.
    runCatching {
        listState.animateScrollToItem(selectedIndex.value)
    }
}
