/*
 * Tests cash-out, balance transfer and payment methods on a seeded in-memory repository shared by
 * the screens and the assertions. Balances are read straight from the first emission of
 * accountsWithBalanceFlow and compared as totals or per-account differences. The last test checks
 * that a method saved through PaymentMethodsScreen reaches PosViewModel, built outside any
 * activity in its own ViewModelStore.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import net.lantalin.pos.ui.pos.PosViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Cash drawer, transfers and non-cash payment methods through their screens on the real repository. */
@RunWith(AndroidJUnit4::class)
class CashScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo: PosRepository = seededRepo()

    /**
     * Creates a KAS account with the given opening balance; getOrThrow fails the test if the save
     * is refused.
     */
    private fun account(name: String, opening: Long) = runBlocking { repo.saveAccount(null, name, "KAS", opening).getOrThrow() }
    /**
     * Keyed by account name, so two accounts sharing a name would collapse into one entry.
     */
    private fun balances() = runBlocking { repo.accountsWithBalanceFlow().first() }.associate { it.name to it.balance }
    /**
     * Restricts the match to clickable nodes inside a dialog, separating a button from a title or
     * field with the same text.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog()))

    @Test fun aCashOutWithoutAmountIsRefusedThenRecordedAndListed() {
        account("Laci Depan", 100_000)
        screens.show { CashDrawerScreen(repo, {}, {}) }
        rule.waitForText("Laci Depan")
        // Total over all accounts, so the check below holds whatever accounts the seed adds.
        val before = balances().values.sum()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Simpan Kas Keluar"))
        rule.onNodeWithText("Simpan Kas Keluar").performClick()
        rule.waitForText("Nominal harus lebih dari 0")
        // Waits for the refusal message to disappear before the valid attempt.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Nominal harus lebih dari 0").fetchSemanticsNodes().isEmpty() }

        rule.onNode(hasSetTextAction() and hasText("Nominal")).performTextInput("15000")
        rule.onNode(hasSetTextAction() and hasText("Catatan")).performTextInput("bensin")
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Simpan Kas Keluar"))
        rule.onNodeWithText("Simpan Kas Keluar").performClick()
        // A cash-out of 15000 must lower the total by exactly that amount, e.g. from 100_000 to
        // 85_000 when Laci Depan is the only account.
        rule.waitUntil(30_000) { balances().values.sum() == before - 15_000L }
        // -15.000 is the cash-out as the list formats it.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("-15.000"))
        rule.waitForText("bensin", substring = true)
    }

    @Test fun aTransferMovesTheBalanceBetweenTwoAccounts() {
        account("Laci Depan", 50_000)
        account("Bank BCA", 50_000)
        screens.show { CashDrawerScreen(repo, {}, {}) }
        rule.waitForText("Transfer Saldo")
        rule.onNodeWithText("Transfer Saldo").performClick()
        // Snapshot taken with the dialog open but before submitting.
        val before = balances()
        rule.onNode(hasSetTextAction() and hasText("Nominal transfer")).performTextInput("40000")
        inDialog("Transfer").performClick()
        rule.waitFor { balances() != before }
        // Subtracting the snapshot per account and dropping unchanged entries must leave one
        // -40_000 and one +40_000. Sorting makes the check independent of which account was source
        // or target.
        assertEquals(listOf(-40_000L, 40_000L), balances().map { (k, v) -> v - before.getValue(k) }.filter { it != 0L }.sorted())
    }

    @Test fun aNonCashMethodIsAddedAndOfferedAtCheckout() {
        screens.show { PaymentMethodsScreen(repo) {} }
        // The label is matched exactly, including its two leading spaces.
        rule.onNodeWithText("  Tambah Metode").performClick()
        rule.onNode(hasSetTextAction() and hasText("Nama metode")).performTextInput("QRIS")
        inDialog("Simpan").performClick()
        rule.waitForText("QRIS")

        // A private store lets the ViewModel be built without an activity. Clearing it in finally
        // ends the model's work even if the wait fails.
        val store = ViewModelStore()
        try {
            val vm = ViewModelProvider(store, PosViewModel.Factory(repo))[PosViewModel::class.java]
            // Polled until the model's state lists QRIS among its non-cash methods.
            rule.waitFor { vm.state.value.nonCashMethods.any { it.name == "QRIS" } }
        } finally { store.clear() }
    }
}
