/*
 * Holds one editable unit row as Compose state, so readers recompose when any field changes.
 */
package net.lantalin.pos.ui.product

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue

internal class UnitRow(sku: String?, unit: String, isi: String, cost: String) {
    var sku by mutableStateOf(sku ?: "")
    var unit by mutableStateOf(unit)
    var isi by mutableStateOf(isi)
    var cost by mutableStateOf(cost)
    /**
     * Starts empty; changes to its entries are tracked like the fields above.
     */
    val prices = mutableStateMapOf<String, String>()
}
