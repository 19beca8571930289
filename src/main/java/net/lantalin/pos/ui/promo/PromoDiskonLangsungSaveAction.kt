/*
 * Wraps the promo save step as a no-argument function object that forwards everything it holds to
 * savePromoDiskonLangsung.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class PromoDiskonLangsungSaveAction(
    private val vm: PromoViewModel,
    private val discountId: String?,
    private val items: SnapshotStateList<ItemDraftUi>,
    private val selectedTeams: SnapshotStateList<String>,
    private val onSaved: () -> Unit,
    private val name: MutableState<String>,
    private val start: MutableState<String>,
    private val end: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The field holders are passed rather than their values, so the callee gets the current
        // fields when the save runs.
        savePromoDiskonLangsung(vm, discountId, items, selectedTeams, onSaved, name, start, end)
    }
}
