/*
 * Turns one team-id-to-amount map entry into a summary fragment. Its function type fits the
 * transform parameter of joinToString.
 */
package net.lantalin.pos.ui.product

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.domain.Fmt

class ImportProductTeamSummary(
    private val teams: MutableState<List<TeamEntity>>,
) : (Map.Entry<String, Long>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, Long>): CharSequence {
        val id = entry.key
        val uang = entry.value
        // Looks up the name in the current team list, and an id with no match prints "?".
        val name = teams.value.firstOrNull { it.id == id }?.name ?: "?"
        return " · $name ${Fmt.rupiah(uang)}"
    }
}
