/*
 * Draws a full-width add button as one lazy list item. It is a 46 dp tall row with rounded corners
 * and the primary color, holding a white plus icon and a bold label, and it calls onAdd when
 * tapped.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.ui.theme.PosColor

/**
 * Only onAdd is needed.
 */
internal class PaymentMethodAddButton(private val onAdd: () -> Unit) {
    @Composable
    operator fun invoke() {
        // clip comes before clickable so the press ripple is cut to the same 12 dp corners. The
        // background also takes the shape so its fill matches.
        Row(
            Modifier.fillMaxWidth()
                .height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(PosColor.primary, RoundedCornerShape(12.dp))
                .clickable(onClick = onAdd),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No content description is set, so the text beside the icon is the only label.
            Icon(
                Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White,
            )
            // A 6 dp gap separates the icon from the text. Arrangement.Center centers them as one
            // group.
            Spacer(Modifier.width(6.dp))
            Text("Tambah Metode", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}
