/*
 * Click handler that switches the shared footer-code state to "none".
 */
package net.lantalin.pos.ui.settings

import androidx.compose.runtime.MutableState

internal class NoFooterCodeAction(
    private val footerCode: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        footerCode.value = "none"
    }
}
