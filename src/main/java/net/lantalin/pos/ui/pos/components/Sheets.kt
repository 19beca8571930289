/*
 * Shows a modal dialog listing a product's variants so one can be picked. Tapping a row passes
 * that variant to onPick, and the close button or the dialog's own dismiss request calls
 * onDismiss. Nothing here closes the dialog after a pick, so the caller must stop showing it.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import net.lantalin.pos.data.db.ProductVariantEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun VariantSheet(
    productName: String,
    variants: List<ProductVariantEntity>,
    onPick: (ProductVariantEntity) -> Unit,
    onDismiss: () -> Unit,
) {
    // Compose routes back presses and, by default, taps outside the dialog to onDismissRequest, so
    // these behave like the close button.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = PosColor.card,
            shadowElevation = 8.dp,
            modifier = Modifier.width(340.dp),
        ) {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 10.dp, end = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title takes all leftover width, which keeps the close button pinned to
                    // the right edge even for long product names.
                    Text(
                        productName, modifier = Modifier.weight(1f),
                        color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    )
                    IconButton(onClick = onDismiss) {
                        Text("✕", color = PosColor.inkMute, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Box(Modifier.fillMaxWidth().height(1.dp).background(PosColor.hairline))
                // The height cap makes a long variant list scroll inside the dialog instead of
                // stretching it past the screen.
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    // Keying rows by id keeps each row's identity when the list changes;
                    // LazyColumn throws if two variants share an id.
                    items(
                        count = variants.size,
                        key = VariantItemKey(VariantIdKey, variants),
                        contentType = VariantItemContentType(VariantNullContentType, variants),
                    ) { i ->
                        val v = variants[i]
                        val delta = v.priceDelta
                        // Because clickable comes before padding, the whole padded row responds to
                        // taps, not just the text.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = VariantPickAction(onPick, v))
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                v.name, modifier = Modifier.weight(1f),
                                color = PosColor.ink, fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // Price difference is only shown for variants that change the price
                            if (delta != 0L) {
                                // The sign is added separately and Fmt.ribuan gets only the
                                // absolute value, so a delta of -5000 is shown as "-" followed by
                                // the formatted 5000.
                                val sign = if (delta > 0) "+" else "-"
                                Text(
                                    "$sign${Fmt.ribuan(kotlin.math.abs(delta))}",
                                    color = PosColor.primary, fontSize = 13.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                        // This divider follows every row, including the last one.
                        Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFF1F5F9)))
                    }
                }
            }
        }
    }
}
