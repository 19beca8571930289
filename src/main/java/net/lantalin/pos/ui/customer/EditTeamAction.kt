/*
 * A callback bound to one team; invoking it makes that team the form target and opens the shared
 * form for editing.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.TeamEntity

class EditTeamAction(private val team: TeamEntity, private val formTarget: MutableState<TeamEntity?>, private val showForm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        formTarget.value = team
        showForm.value = true
    }
}
