/*
 * Stores text typed for one product in the shared counted map, keyed by that product's id.
 */
package net.lantalin.pos.ui.stock

import androidx.compose.runtime.snapshots.SnapshotStateMap
import net.lantalin.pos.data.db.StockProductRow

internal class CountedUpdate(
    private val counted: SnapshotStateMap<String, String>,
    private val product: StockProductRow
) : (String) -> Unit {

    override operator fun invoke(it: String) {
        counted[product.id] = it
    }
}
