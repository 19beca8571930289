/*
 * Holds a variant's name and price delta as observable Compose state, both as editable strings.
 */
package net.lantalin.pos.ui.product

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class VariantRow(name: String, priceDelta: String) {
    var name by mutableStateOf(name)
    var priceDelta by mutableStateOf(priceDelta)
}
