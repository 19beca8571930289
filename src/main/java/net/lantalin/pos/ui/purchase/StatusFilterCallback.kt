/*
 * Stores each chosen status filter string into the wrapped state, replacing the previous value.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState

internal class StatusFilterCallback(private val statusFilterDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        statusFilterDelegate.value = it
    }
}
