/*
 * Renders row i as a ProductResultRow with stock text, highlight flag and a pick callback.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.lantalin.pos.data.db.ProductRow

/** Item satuan memakai onPick saat dipilih: onClick mengikuti onPick dan baris. */
@Composable
internal fun UnitItemContent(
    i: Int,
    items: List<ProductRow>,
    stokText: (ProductRow) -> String,
    onPick: (ProductRow) -> Unit,
    selectedIndex: MutableState<Int>,
) {
    val row = items[i]
    val stok = stokText(row)
    // Highlighted only when i equals the shared selection.
    val sel = i == selectedIndex.value
    // Callback identity is kept until onPick or the row changes.
    val onClick = remember(onPick, row) {
        { onPick(row) }
    }
    ProductResultRow(row, stok, onClick, sel)
}
