/*
 * Resolves a team id to its name, reading the UI state on every call.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.runtime.State

internal class TeamNameLookup(

    private val stateDelegate: State<PosUiState>) : (String) -> String {

    override fun invoke(teamId: String): String {

        val state = stateDelegate.value

        // The first matching id wins, and an unknown id gives the fixed default label.
        return state.teams.firstOrNull { it.id == teamId }?.name ?: "Umum"

    }

}
