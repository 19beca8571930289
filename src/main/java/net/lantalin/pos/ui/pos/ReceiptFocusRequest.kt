/*
 * Requests focus for the receipt's FocusRequester, swallowing any exception so the caller doesn't
 * fail.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.ui.focus.FocusRequester

internal class ReceiptFocusRequest(

    private val receiptFocus: FocusRequester) {

    suspend fun request() {

        runCatching {

            receiptFocus.requestFocus()

        }

    }

}
