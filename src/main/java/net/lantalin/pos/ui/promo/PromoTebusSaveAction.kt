/*
 * Bundles the tebus promo form's state into a no-argument callback that passes everything to
 * savePromoTebusForm. The fields are live MutableState and snapshot list holders, so the values
 * saved are the ones current when the callback runs, not when this object was built.
 */
package net.lantalin.pos.ui.promo

internal class PromoTebusSaveAction(
    private val vm: PromoViewModel,
    private val discountId: String?,
    private val selectedTeams: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val triggers: androidx.compose.runtime.snapshots.SnapshotStateList<TargetUi>,
    private val onSaved: () -> Unit,
    private val name: androidx.compose.runtime.MutableState<String>,
    private val start: androidx.compose.runtime.MutableState<String>,
    private val end: androidx.compose.runtime.MutableState<String>,
    private val tebusSku: androidx.compose.runtime.MutableState<String>,
    private val tebusPrice: androidx.compose.runtime.MutableState<String>,
    private val maxQty: androidx.compose.runtime.MutableState<String>
) : Function0<Unit> {
  /**
   * Nothing is parsed or checked here; savePromoTebusForm receives the raw text states as they
   * stand.
   */
  override fun invoke() {
    savePromoTebusForm(
        vm = vm,
        discountId = discountId,
        selectedTeams = selectedTeams,
        triggers = triggers,
        onSaved = onSaved,
        name = name,
        start = start,
        end = end,
        tebusSku = tebusSku,
        tebusPrice = tebusPrice,
        maxQty = maxQty,
    )
  }
}
