/*
 * Renders one cart row of a lazy list. It looks up the line at the given position and calls
 * CartRow with it. All edit callbacks are forwarded unchanged, and the row is marked selected when
 * its position equals selectedIndex.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import net.lantalin.pos.data.db.CartLineEntity

internal class CartRowContent(
    private val items: List<CartLineEntity>,
    private val onQtyDelta: (CartLineEntity, Double) -> Unit,
    private val onRemove: (CartLineEntity) -> Unit,
    private val onChangeUnit: (CartLineEntity) -> Unit,
    private val onEditPrice: ((CartLineEntity) -> Unit)?,
    private val onEditQty: (CartLineEntity) -> Unit,
    private val selectedIndex: Int,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // Only the row whose position matches selectedIndex is selected, so a value such as -1
            // selects none.
            CartRow(
                item = items[index],
                onQtyDelta = onQtyDelta,
                onRemove = onRemove,
                onChangeUnit = onChangeUnit,
                onEditPrice = onEditPrice,
                onEditQty = onEditQty,
                isSelected = index == selectedIndex,
            )
        }
    }
}
