/*
 * Toggles one team's id in the shared selection list when invoked.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.snapshots.SnapshotStateList

import net.lantalin.pos.data.db.TeamEntity

internal class TeamSelectAction(
    private val on: Boolean,
    private val selectedTeams: SnapshotStateList<String>,
    private val team: TeamEntity,
) : () -> Unit {
    override fun invoke() {
        // The flag is captured at construction, so this object always toggles the same way.
        if (on) selectedTeams.remove(team.id) else selectedTeams.add(team.id)
    }
}
