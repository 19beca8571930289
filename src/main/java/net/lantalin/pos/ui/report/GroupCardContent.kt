/*
 * Draws the customer-group card body: a title, a 12 dp gap, then either an empty-period hint or a
 * donut of group sales.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lantalin.pos.data.db.GroupSalesRow
import net.lantalin.pos.ui.theme.PosColor

/** Isi kartu "Per Grup Pelanggan". */
internal class GroupCardContent(private val groups: State<List<GroupSalesRow>>) {
    @Composable
    operator fun invoke() {
        CardTitle("Per Grup Pelanggan", Icons.Filled.Groups, PosColor.green)
        Spacer(Modifier.height(12.dp))
        // An empty list shows the hint instead, so GroupDonut is only reached here with at least
        // one row.
        if (groups.value.isEmpty()) EmptyHint("Belum ada penjualan pada periode ini")
        else GroupDonut(groups.value)
    }
}
