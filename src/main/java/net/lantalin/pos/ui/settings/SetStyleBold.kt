/*
 * Boolean toggle handler that reports a copy of the style with bold set to the new checked value.
 */
package net.lantalin.pos.ui.settings

import net.lantalin.pos.data.print.ReceiptDoc

internal class SetStyleBold(
    private val onChange: (ReceiptDoc.TextStyle) -> Unit,
    private val style: ReceiptDoc.TextStyle
) : (Boolean) -> Unit {
    override operator fun invoke(checked: Boolean) {
        onChange.invoke(style.copy(bold = checked))
    }
}
