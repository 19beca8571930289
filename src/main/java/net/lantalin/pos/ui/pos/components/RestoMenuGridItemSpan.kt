/*
 * Adapts a per-product span function to the index-based form that lazy grids use. The span scope
 * passes through unchanged, so the callback can still read grid values such as maxLineSpan.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Maps a grid index to the span of the product at that position. */
class RestoMenuGridItemSpan(
    val span: Function2<LazyGridItemSpanScope, Any, GridItemSpan>,
    val items: List<Any>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        return span(scope, items[index])
    }
}
