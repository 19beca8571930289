/*
 * Renders row i as a ProductResultRow with stock text, highlight flag and a pick callback.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.lantalin.pos.data.db.ProductRow

/** Item satuan memakai onPick saat dipilih: unitSessionKey mengikuti onPick dan baris. */
@Composable
internal fun UnitItemContent(
    i: Int,
    items: List<ProductRow>,
    stokText: (ProductRow) -> String,
    onPick: (ProductRow) -> Unit,
    selectedIndex: MutableState<Int>,
) {
    val it = items[i]
    val stok = stokText(it)
    // Highlighted only when i equals the shared selection.
    val sel = i == selectedIndex.value
    // Callback identity is kept until onPick or the row changes.
    val unitSessionKey = remember(onPick, it) {
        { onPick(it) }
    }
    ProductResultRow(it, stok, unitSessionKey, sel)
}
