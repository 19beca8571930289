/*
 * Sets the shared type filter to IN, replacing ALL or OUT.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class TypeFilterIn(
    private val typeFilter: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        typeFilter.value = "IN"
    }
}
