/*
 * Requests focus on the sheet, with runCatching discarding any exception that requestFocus throws.
 */
package net.lantalin.pos.ui.purchase

import androidx.compose.ui.focus.FocusRequester

/** Minta fokus ke sheet; kegagalan diabaikan. */
internal suspend fun requestSheetFocus(sheetFocus: FocusRequester) {
    runCatching { sheetFocus.requestFocus() }
}
