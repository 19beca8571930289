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
    private val nameDelegate: MutableState<String>,
    private val startDelegate: MutableState<String>,
    private val endDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The field holders are passed rather than their values, so the callee gets the current
        // fields when the save runs.
        savePromoDiskonLangsung(vm, discountId, items, selectedTeams, onSaved, nameDelegate, startDelegate, endDelegate)
    }
}
