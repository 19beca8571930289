/*
 * Sets the shared type filter to ALL, replacing any IN or OUT choice.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class TypeFilterAll(
    private val typeFilter: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        typeFilter.value = "ALL"
    }
}
