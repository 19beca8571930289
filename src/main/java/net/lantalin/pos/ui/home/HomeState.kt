/*
 * Holds an immutable snapshot of the home screen's shift, sales, license and setup data, with
 * flags derived from those fields each time they are read.
 */
package net.lantalin.pos.ui.home

import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.ShiftEntity
import net.lantalin.pos.license.LicenseState

data class HomeState(
    val shift: ShiftEntity? = null,
    val salesTotal: Long = 0L,
    val txCount: Int = 0,
    val recent: List<OrderEntity> = emptyList(),
    val productCount: Int = 0,
    val todayTx: Int = 0,
    val license: LicenseState = LicenseState.Free,
    val printerSet: Boolean = false,
    val profileSet: Boolean = false,
) {
    val shiftOpen get() = shift != null
    val isFull get() = license is LicenseState.Full

    val hasProduct get() = productCount > 0
    /**
     * This checks only the recent list, not txCount or todayTx, so it stays false whenever recent
     * is empty.
     */
    val hasSale get() = recent.isNotEmpty()
}
