/*
 * Turns the cash form's state into a recorded cash movement when invoked as a click callback. The
 * amount and account are read at tap time. The repository write runs in the given scope. After it
 * succeeds, a snackbar is shown, and the amount field is cleared once that snackbar is dismissed.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository

internal class CashSubmitAction(
    private val scope: CoroutineScope,
    private val amountText: MutableState<String>,
    private val accountId: MutableState<String?>,
    private val repo: PosRepository,
    private val type: MutableState<String>,
    private val category: MutableState<String>,
    private val note: MutableState<String>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // Non-digits are stripped, so "12.500" becomes 12500; empty text gives 0.
        val amt = amountText.value.filter { it.isDigit() }.toLongOrNull() ?: 0L
        val accId = accountId.value
        scope.launch {
            saveCashMovement(repo, accId, amt, type, category, note, snackbar, amountText)
        }
    }
}
