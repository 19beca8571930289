/*
 * Callback that prints the receipt through PosViewModel using the captured Context.
 */
package net.lantalin.pos.ui.pos

import android.content.Context

internal class PrintReceiptAction(private val vm: PosViewModel, private val context: Context) : () -> Unit {
    override fun invoke() {
        vm.printReceipt(context)
    }
}
