/*
 * Forwards every typed voucher code, unaltered, into the shared code state via setCode.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class CodeChangeHandler(
    private val codeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        codeState.value = value
    }
}
