/*
 * Draws the trailing controls of one product result row: an optional tappable history icon, then a
 * quantity stepper. An instance is invoked inside a @Composable () -> Unit slot, and every
 * callback gets the same row.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.ui.common.QtyStepper
import net.lantalin.pos.ui.theme.PosColor

/**
 * Holds one row and its callbacks, so invoking the object always draws controls for exactly that
 * row; a null onInfo drops the icon.
 */
internal class ProductRowContent(
    private val onInfo: ((ProductRow) -> Unit)?,
    private val row: ProductRow,
    private val qtyOf: (ProductRow) -> Double,
    private val onInc: (ProductRow) -> Unit,
    private val onDec: (ProductRow) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no info callback, neither the icon box nor its spacer is emitted, so the
            // stepper starts at the row's left edge.
            if (onInfo != null) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(PosColor.primarySoft)
                        .clickable(onClick = ProductSearchInfo(onInfo, row)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.History,
                        contentDescription = "Histori harga beli",
                        modifier = Modifier.size(18.dp),
                        tint = PosColor.primary,
                    )
                }
                Spacer(Modifier.width(10.dp))
            }
            // The quantity is read from qtyOf on every recomposition rather than stored, so the
            // stepper shows whatever the caller reports now.
            QtyStepper(qtyOf(row), ProductSearchStepperIncrement(onInc, row), ProductSearchDecrement(onDec, row))
        }
    }
}
