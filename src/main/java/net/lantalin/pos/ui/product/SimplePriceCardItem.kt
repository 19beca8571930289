/*
 * Shows the simple price card for the first unit row only, together with the current team list and
 * the default team id.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import net.lantalin.pos.data.db.TeamEntity

@Composable
internal fun LazyItemScope.SimplePriceCardItem(
    lines: SnapshotStateList<UnitRow>,
    defaultTeamId: String,
    teams: State<List<TeamEntity>>,
) {
    // first() throws on an empty list, so lines must hold at least one row.
    SimplePriceCard(
        lines.first(),
        teams.value,
        defaultTeamId
    )
}
