/*
 * A callback bound to one team that only marks the team as the pending deletion target; it deletes
 * nothing itself.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.TeamEntity

class DeleteTeamAction(private val team: TeamEntity, private val deleteTarget: MutableState<TeamEntity?>) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = team
    }
}
