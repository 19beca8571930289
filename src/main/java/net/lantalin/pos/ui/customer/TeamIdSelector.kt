/*
 * A stateless singleton callable that returns the given team's id as-is.
 */
package net.lantalin.pos.ui.customer

import net.lantalin.pos.data.db.TeamEntity

// Key item daftar kelompok: id kelompok.
object TeamIdSelector : (TeamEntity) -> String {
    override fun invoke(team: TeamEntity): String {
        return team.id
    }
}
