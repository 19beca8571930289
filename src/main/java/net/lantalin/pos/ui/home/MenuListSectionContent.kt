/*
 * Draws one menu section as an item of a lazy list, which calls this object with the item's index.
 * The section's items are kept only if HomeMenu.visible allows them for the owner flag and whether
 * the sync role is CLIENT. The visible items are shown under an uppercase header inside a white
 * rounded card. A section left with no visible items draws nothing, not even its header.
 */
package net.lantalin.pos.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.ui.theme.PosColor

class MenuListSectionContent(
    private val sections: List<MenuSection>,
    private val isOwner: Boolean,
    private val onMenu: (MenuItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within sections, or this throws; it matches only when the list was built
        // with the same section count.
        val section = sections[index]
        // Collecting the role inside composition makes this item recompose, and refilter, whenever
        // SyncHub's role changes.
        val syncRole by SyncHub.role.collectAsState()
        val isClient = syncRole == SyncRole.CLIENT
        // Filter item sesuai peran pengguna dan mode sinkronisasi.
        val visible = section.items.filter { HomeMenu.visible(it, isOwner, isClient) }
        if (visible.isNotEmpty()) {
            Column {
                Text(
                    section.title.uppercase(),
                    color = PosColor.muted,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(14.dp)),
                ) {
                    visible.forEachIndexed { i, item ->
                        MenuRow(item) { onMenu(item) }
                        // Dividers go only between rows: with three visible items they follow
                        // indices 0 and 1, and none follows lastIndex 2.
                        if (i < visible.lastIndex) {
                            // The start padding comes before background, so the 1dp line is
                            // painted only from 56dp inward.
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .height(1.dp)
                                    .padding(start = 56.dp)
                                    .background(Color(0xFFF1F5F9)),
                            )
                        }
                    }
                }
            }
        }
    }
}
