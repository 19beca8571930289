/*
 * Draws a full-width, primary-coloured button row inside a lazy list item that starts creating a
 * voucher. A tap writes to two states owned by the caller: it clears the edited voucher and then
 * shows the form, so any form that reads those states opens blank.
 */
package net.lantalin.pos.ui.promo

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

import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.ui.theme.PosColor

@Composable
internal fun LazyItemScope.VoucherAddButton(
    editing: MutableState<VoucherEntity?>,
    showForm: MutableState<Boolean>,
) {
    // The same 12 dp rounded shape clips the click ripple and shapes the background, so touch
    // feedback stays inside the rounded corners.
    Row(
        Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(PosColor.primary, RoundedCornerShape(12.dp))
            .clickable(
                // Opens an empty form for a new voucher
                // Null makes this a create rather than an edit, because the edit click
                // sets this same state to a voucher.
                onClick = remember { NewVoucherClick(editing, showForm) }
            ),
        Arrangement.Center,
        Alignment.CenterVertically) {
        // With a null content description the icon is not announced; the text beside it carries
        // the label.
        Icon(Icons.Filled.Add, null, Modifier.size(18.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text("Tambah Voucher", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
