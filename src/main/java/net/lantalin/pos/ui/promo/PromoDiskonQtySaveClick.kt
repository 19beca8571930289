/*
 * Save click handler for the quantity-discount form. It carries the whole form state: the tiers,
 * chosen teams, targets, text fields and three mode flags. On each click it passes all of it, with
 * the view model and onSaved, to savePromoDiskonQty.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PromoDiskonQtySaveClick(
    private val vm: PromoViewModel,
    private val discountId: String?,
    private val tiers: SnapshotStateList<QtyTierUi>,
    private val selectedTeams: SnapshotStateList<String>,
    private val targets: SnapshotStateList<TargetUi>,
    private val onSaved: () -> Unit,
    private val name: MutableState<String>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
    private val persen: MutableState<Boolean>,
    private val isBertingkat: MutableState<Boolean>,
    private val perItem: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
          savePromoDiskonQty(vm, discountId, tiers, selectedTeams, targets, onSaved, name, start, end, persen, isBertingkat, perItem)
        }
}
