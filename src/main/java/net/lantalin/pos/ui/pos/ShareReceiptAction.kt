/*
 * Callback that shares the receipt with the given number through PosViewModel and the captured
 * Context.
 */
package net.lantalin.pos.ui.pos

import android.content.Context

internal class ShareReceiptAction(private val vm: PosViewModel, private val context: Context) : (String) -> Unit {
    override fun invoke(number: String) {
        vm.shareReceipt(context, number)
    }
}
