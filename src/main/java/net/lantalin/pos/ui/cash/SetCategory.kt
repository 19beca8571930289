/*
 * Callback that writes the selected category into shared category state.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

internal class SetCategory(private val category: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        category.value = value
    }
}
