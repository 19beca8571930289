/*
 * Maps a shift to its id, returned as Any, the type lazy list key selectors expect.
 */
package net.lantalin.pos.ui.report

import net.lantalin.pos.data.db.ShiftEntity

internal object ShiftIdOf : (ShiftEntity) -> Any {
    override fun invoke(shift: ShiftEntity): Any = shift.id
}
