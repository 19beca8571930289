/*
 * Fills a lazy list with the cash drawer screen from top to bottom: title, accounts header, one
 * row per account balance, the entry form, a per-category summary of money in and out, then the
 * movement history. As a function object it can be passed wherever a LazyListScope builder is
 * expected. The account and movement lists are read from their State values each time it runs. The
 * form's mutable state, coroutine scope, repository and snackbar go straight through to the form
 * section, so the form shares those holders with whoever built this object.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.repo.PosRepository

internal class CashDrawerLazyContent(
    private val onManageAccounts: () -> Unit,
    private val accounts: State<List<AccountBalanceRow>>,
    private val showTransfer: MutableState<Boolean>,
    private val accountName: String,
    private val type: MutableState<String>,
    private val accountId: MutableState<String?>,
    private val showManageCat: MutableState<Boolean>,
    private val category: MutableState<String>,
    private val cats: MutableState<List<String>>,
    private val amountText: MutableState<String>,
    private val note: MutableState<String>,
    private val scope: CoroutineScope,
    private val repo: PosRepository,
    private val snackbar: SnackbarHostState,
    private val movements: State<List<CashMovementEntity>>,
    private val nameById: Map<String, String>,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            CashDrawerTitle()
        }
        listScope.item {
            CashDrawerAccountActions(
                onManageAccounts = onManageAccounts,
                accounts = accounts,
                showTransfer = showTransfer,
            )
        }

        // An empty account list still gets one placeholder item, so the section never shows a bare
        // header.
        if (accounts.value.isEmpty()) {
            listScope.item {
                EmptyAccountsText()
            }
        } else {
            val items = accounts.value
            listScope.items(items.size, key = { AccountIdKey(items[it]) }) {
                AccountBalanceItem(items)(it)
            }
        }

        listScope.item {
            CashDrawerItemContent(
                accountName = accountName,
                type = type,
                accounts = accounts,
                accountId = accountId,
                showManageCat = showManageCat,
                category = category,
                cats = cats,
                amountText = amountText,
                note = note,
                scope = scope,
                repo = repo,
                snackbar = snackbar,
            )
        }

        // The summary is left out entirely when there are no movements. Example: OUT movements
        // with categories "", "Gaji" and "" and amounts 5000, 2000 and 3000 give [("Lainnya",
        // 8000), ("Gaji", 2000)].
        if (movements.value.isNotEmpty()) {
            // Totals per category (blank counts as "Lainnya"), largest first
            val outByCategory = movements.value.filter { it.type == "OUT" }
                .groupBy { it.category.ifBlank { "Lainnya" } }
                .mapValues { (_, items) -> items.sumOf { it.amount } }
                .toList()
                .sortedByDescending { it.second }

            // The same grouping is done for IN; movements with any other type value count toward
            // neither list.
            val inByCategory = movements.value.filter { it.type == "IN" }
                .groupBy { it.category.ifBlank { "Lainnya" } }
                .mapValues { (_, items) -> items.sumOf { it.amount } }
                .toList()
                .sortedByDescending { it.second }

            listScope.item {
                CashSummaryItem(
                    outByCat = outByCategory,
                    inByCat = inByCategory,
                )()
            }
        }

        listScope.item {
            MovementsHeader()
        }

        // The movements header is always shown, and below it comes either one placeholder or one
        // keyed row per movement.
        if (movements.value.isEmpty()) {
            listScope.item {
                EmptyMovementsText()
            }
        } else {
            val items = movements.value
            listScope.items(items, key = CashMovementIdSelector) { movement ->
                MovementItem(movement, nameById)
            }
        }
    }
}
