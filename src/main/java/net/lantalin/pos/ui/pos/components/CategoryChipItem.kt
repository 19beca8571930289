/*
 * Draws one category chip of a lazy list from the name at the given index. When that name equals
 * the selected one, the chip is filled and outlined in the primary colour. Otherwise it is white
 * with a plain border. Tapping the chip reports its name through onSelect, and the caller decides
 * what becomes selected.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

/** Renders one category chip; the selected one is filled with the primary colour. */
class CategoryChipItem(
    private val items: List<String>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Names are compared by string equality, so duplicate names in items all appear selected
        // together. If selected matches no item, every chip stays inactive.
        val active = item == selected
        // Background and border use the same 20dp rounded shape, so the outline follows the fill.
        // Padding comes after clickable, so the padded area also responds to taps.
        Box(
            modifier = Modifier
                .background(
                    if (active) PosColor.primary else Color.White,
                    RoundedCornerShape(20.dp)
                )
                .border(
                    1.dp,
                    if (active) PosColor.primary else PosColor.border,
                    RoundedCornerShape(20.dp)
                )
                .clickable { onSelect(item) }
                .padding(horizontal = 16.dp, vertical = 7.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // White text on the filled chip and muted ink on the white chip keep the label
            // readable in both states.
            // The star prefix is for display only; onSelect still receives the plain "Semua"
            // string from the list.
            Text(
                text = if (item == "Semua") "⭐ Semua" else item,
                color = if (active) Color.White else PosColor.mutedInk,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
