/*
 * Renders the import progress banner from two shared counters: a bold warning to stay on the page,
 * a bar filled by done over total, and a line with the percent and the counts. Both counters are
 * read through MutableState, so any change to either one recomposes the banner.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.ui.theme.PosColor

/**
 * The counters are owned by the caller. This item only reads them and never writes them.
 */
@Composable
internal fun LazyItemScope.ImportProductProgressItem(
    progressTotal: MutableState<Int>,
    progressDone: MutableState<Int>,
) {
    // Banner impor; progres hanya dihitung kalau total > 0.
    val total = progressTotal.value
    val done = progressDone.value
    // Integer division truncates the percent. For example, 7 of 9 gives 700 / 9 = 77.
    val pct = if (total > 0) (done * 100) / total else 0
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "Mengimpor produk… jangan tutup / tinggalkan halaman ini",
            color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
        // The bar uses the unrounded fraction, so 7 of 9 fills it to about 0.78 while the text
        // says 77%. A zero total leaves the bar empty.
        LinearProgressIndicator(
            progress = { if (total > 0) done.toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
            color = PosColor.primary,
            trackColor = Color(0xFFE2E8F0),
        )
        // Shows, for example, "77%   ·   7 / 9 produk".
        Text(
            "$pct%   ·   $done / $total produk",
            color = PosColor.mutedInk, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }
}
