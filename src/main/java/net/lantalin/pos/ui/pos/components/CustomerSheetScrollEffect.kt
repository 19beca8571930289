/*
 * Suspend function object that scrolls a lazy list to the currently selected index when invoked.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CustomerSheetScrollEffect(
    private val listState: LazyListState,
    private val selectedIndex: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Any throwable from the scroll is caught, and Unit is returned instead.
     */
    override suspend fun invoke(scope: CoroutineScope) = runCatching {
        listState.animateScrollToItem(selectedIndex.value)
    }.getOrDefault(Unit)
}
