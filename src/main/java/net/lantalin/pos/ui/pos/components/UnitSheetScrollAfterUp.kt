/*
 * Suspends while animating the lazy list to the selected row index.
 */
package net.lantalin.pos.ui.pos.components

/** Scroll ke row terpilih dengan animasi; kegagalan scroll diabaikan. */
internal suspend fun unitSheetScrollAfterUp(
    listState: androidx.compose.foundation.lazy.LazyListState,
    selectedIndex: androidx.compose.runtime.MutableState<Int>,
) {
    // Any error thrown is swallowed.
    runCatching {
        listState.animateScrollToItem(selectedIndex.value)
    }
}
