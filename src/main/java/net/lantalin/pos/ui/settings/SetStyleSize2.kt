/*
 * Click handler that reports a copy of the style with its first constructor property set to 2.
 */
package net.lantalin.pos.ui.settings

import net.lantalin.pos.data.print.ReceiptDoc

internal class SetStyleSize2(
    private val onChange: (ReceiptDoc.TextStyle) -> Unit,
    private val style: ReceiptDoc.TextStyle
) : () -> Unit {
    override operator fun invoke() {
        onChange.invoke(style.copy(2))
    }
}
