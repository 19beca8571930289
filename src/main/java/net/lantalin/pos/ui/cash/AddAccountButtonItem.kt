/*
 * Draws the full-width "add account" button inside a lazy list item. Tapping it sets editing to
 * null and then sets showForm to true, so the shared account form opens with no row loaded. It
 * shares these two state holders with EditAccountAction, which fills editing with a row instead.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.ui.theme.PosColor

/**
 * Must be called from a LazyItemScope, so it can only sit inside a lazy list's item content.
 */
@Composable
internal fun LazyItemScope.AddAccountButtonItem(
    editing: MutableState<AccountBalanceRow?>,
    showForm: MutableState<Boolean>
) {
    // Clipping comes before clickable, so the press ripple follows the 12.dp rounded corners.
    // remember keeps the same click lambda, holding the state holders captured on first
    // composition.
    Row(
        modifier = Modifier.fillMaxWidth().height(46.dp).clip(RoundedCornerShape(12.dp)).background(PosColor.primary, RoundedCornerShape(12.dp)).clickable(onClick = remember {
        AccountFormOpenNew(editing, showForm)
    }), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
    ) {
        // Null content description marks the icon as decorative beside its text label.
        Icon(Icons.Filled.Add, null, Modifier.size(18.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp));
        // Bold white label sits centred with the icon on the primary background.
        Text("Tambah Akun", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
