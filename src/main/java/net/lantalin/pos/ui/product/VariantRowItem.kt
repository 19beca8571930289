/*
 * Draws one editable variant row with a name field, a price-delta money field and a close button,
 * all backed by variants[index]. Edits go through setter objects that write straight into that
 * VariantRow. The button removes the row from the shared list through RemoveVariantAction. The
 * caller must pass an index that is valid for the current list.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun LazyItemScope.VariantRowItem(
    variants: SnapshotStateList<VariantRow>,
    index: Int,
) {
    // The row is read once per composition. Indexing throws when index is out of range, so the
    // caller must pass a position that exists in variants.
    val v = variants[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The name field has weight 1.4 against the money field's 1.0, so it gets 1.4/2.4 of the
        // width left after the 34dp button and the 8dp gaps.
        OutlinedTextField(
            value = v.name,
            onValueChange = remember(v) { VariantNameSetter(v) },
            modifier = Modifier.weight(1.4F),
            label = {
                Text(
                    text = "Nama Varian",
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 10.sp
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(10.dp)
        )
        MoneyField(
            "+ Harga",
            v.priceDelta,
            remember(v) { VariantPriceDeltaSetter(v) },
            Modifier.weight(1.0F)
        )
        // Tapping anywhere in the 34dp box, not only on the 16dp icon, triggers the removal.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clickable(
                    // Recreated only when the row's index changes
                    onClick = remember(index) {
                        RemoveVariantAction(
                            variants,
                            index
                        )
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Hapus",
                modifier = Modifier.size(16.dp),
                tint = PosColor.red
            )
        }
    }
}
