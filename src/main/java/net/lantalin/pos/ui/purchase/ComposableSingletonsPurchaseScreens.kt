/*
 * Holds one shared instance of the button bodies used by the purchase screens, so the same lambda
 * object is reused wherever a screen needs it: "Cetak ke Printer" with a print icon and "Bayar".
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

internal object PurchaseScreensSingletons {
    // Content of the "print" button.
    val printButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Filled.Print,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = PosColor.primary,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Cetak ke Printer",
            color = PosColor.primary,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }

    // Content of the "pay" button.
    val payButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Bayar",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
