/*
 * Sets the shared type filter to OUT, replacing ALL or IN.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.runtime.MutableState

private class TypeFilterOut(
    private val typeFilter: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        typeFilter.value = "OUT"
    }
}
