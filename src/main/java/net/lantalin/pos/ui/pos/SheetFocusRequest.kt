/*
 * Moves focus to a sheet, ignoring exceptions such as an unattached requester.
 */
package net.lantalin.pos.ui.pos

import androidx.compose.ui.focus.FocusRequester

internal class SheetFocusRequest(private val sheetFocus: FocusRequester) {
    fun request() {
        runCatching {
            sheetFocus.requestFocus()
        }
    }
}
