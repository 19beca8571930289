/*
 * Click handler that toggles one team's id in the selected list.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.snapshots.SnapshotStateList

import net.lantalin.pos.data.db.TeamEntity

internal class PromoTeamToggle(
    private val on: Boolean,
    private val selectedTeams: SnapshotStateList<String>,
    private val team: TeamEntity,
) : Function0<Unit> {
    override fun invoke() {
        // on is fixed at construction; it is not read from selectedTeams at click time.
        if (on) {
            selectedTeams.remove(team.id)
        } else {
            selectedTeams.add(team.id)
        }
    }
}
