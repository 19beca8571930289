/*
 * Draws a full-width, 46 dp tall row in the primary color with 12 dp rounded corners, holding a
 * white plus icon and the label "Retur Baru"; a tap calls onNew. As an extension on LazyItemScope,
 * it can only be called inside a lazy list item.
 */
package net.lantalin.pos.ui.retur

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

/** List item button that starts a new retur. */
@Composable
internal fun LazyItemScope.NewReturItem(onNew: () -> Unit) {
    // clip comes before clickable, so the touch ripple stays inside the rounded corners;
    // background is given the same shape.
    Row(
        Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(PosColor.primary, RoundedCornerShape(12.dp))
            .clickable { onNew() },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null, which leaves the text label beside the icon as the readable
        // description.
        Icon(Icons.Filled.Add, null, Modifier.size(18.dp), tint = Color.White)
        // A 6 dp gap keeps the icon from touching the label.
        Spacer(Modifier.width(6.dp))
        Text(
            "Retur Baru",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
