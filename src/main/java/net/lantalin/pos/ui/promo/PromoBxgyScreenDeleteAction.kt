/*
 * Deletes nothing itself: it only stores this row's id in deleteIdState, and whatever reads that
 * state acts on it.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState
import net.lantalin.pos.data.db.DiscountRow

internal class PromoBxgyScreenDeleteAction(private val row: DiscountRow, private val deleteIdState: MutableState<String?>) : () -> Unit {
    override fun invoke() { deleteIdState.value = row.id }
}
