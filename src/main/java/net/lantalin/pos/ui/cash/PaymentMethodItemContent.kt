/*
 * Builds the row renderer for one payment method in a lazy list. The returned lambda takes an item
 * index, reads that entry from items, and draws a white rounded card holding the method name, the
 * account it maps to, and edit and delete icons. The lambda captures the list, both callbacks and
 * accountName, so every index it receives must lie within items. PaymentMethodsLazyContent keeps
 * this rule by passing items.size as the count.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.ui.theme.PosColor

/**
 * Returns a lambda instead of drawing directly so it can be passed as itemContent to
 * LazyListScope.items, which calls it once per shown index.
 */
internal fun PaymentMethodItemContent(
    items: List<PaymentMethodEntity>,
    onEdit: (PaymentMethodEntity) -> Unit,
    onDelete: (PaymentMethodEntity) -> Unit,
    accountName: Map<String, String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val method = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left after the two 20dp icons and the 12dp
        // gap, so long text is ellipsized instead of pushing the icons off the card.
        Column(Modifier.weight(1f)) {
            Text(
                method.name,
                color = PosColor.Ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Methods without a linked account fall back to the automatic bank account
            val target = method.accountId?.let { accountName[it] } ?: "Otomatis (Bank)"
            // The fallback label also shows when accountId is set but has no key in accountName.
            // For example, accountId "a1" with a map of "a1" to "Main" renders "→ Main", and an id
            // absent from the map renders the fallback.
            Text(
                "\u2192 $target",
                color = PosColor.Muted,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // Each click handler passes the captured entity, not the index, so callers get the method
        // itself.
        Icon(
            Icons.Filled.Edit,
            "Ubah",
            Modifier.size(20.dp).clickable { onEdit(method) },
            tint = PosColor.Muted
        )
        Spacer(Modifier.width(12.dp))
        Icon(
            Icons.Filled.Delete,
            "Hapus",
            Modifier.size(20.dp).clickable { onDelete(method) },
            tint = PosColor.Red
        )
    }
}
