/*
 * Wraps the BXGY form's state holders in a no-argument callable, so a save button can take one
 * object that forwards every field to savePromoBxgyForm when pressed.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** on-save handler for the BXGY discount form. */
internal class PromoBxgyFormSaveAction(
    private val vm: PromoViewModel,
    private val discountId: String?,
    private val selectedTeams: SnapshotStateList<String>,
    private val onSaved: () -> Unit,
    private val name: MutableState<String>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
    private val triggerSku: MutableState<String>,
    private val buyQty: MutableState<String>,
    private val rewardSku: MutableState<String>,
    private val getQty: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The MutableState holders and team list are passed as references, so the save sees the
        // values current when invoked, not when this object was built.
        savePromoBxgyForm(vm, discountId, selectedTeams, onSaved, name, start, end, triggerSku, buyQty, rewardSku, getQty)
    }
}
