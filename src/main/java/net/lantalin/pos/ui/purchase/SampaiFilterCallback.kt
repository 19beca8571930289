/*
 * Writes each received string into the wrapped state, so readers of that state recompose.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.runtime.MutableState

internal class SampaiFilterCallback(private val sampaiDelegate: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        sampaiDelegate.value = it
    }
}
