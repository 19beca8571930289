/*
 * Lists the customers who still owe money, shows their combined balance in a banner, and records a
 * payment for one customer through a modal dialog. `ReceivableScreen` keeps the chosen row in
 * `payTarget`. Tapping a card's button sets it, which brings up `PaymentDialog`. The dialog parses
 * the typed amount and returns the amount and the note through `onPay`. The screen then
 * calls `payReceivable` in a coroutine and reports the result in a snackbar. It closes the dialog
 * only when the call succeeds. The list is never reloaded here, so any change after a payment
 * appears only through new emissions of the repository flow.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CustomerDebtRow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Pembayaran Piutang.
 * - Daftar pelanggan yang masih berhutang (reaktif).
 * - Tiap dapat catat pembayaran parsial/lunas via PaymentDialog.
 * - Total piutang ditampilkan di banner atas.
 */
@Composable
fun ReceivableScreen(repo: PosRepository, onBack: () -> Unit) {
    // This scope belongs to the composition, so payment coroutines started from the dialog are
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The host is remembered so that queued messages survive recomposition. Its messages come from
    // both the success and the failure branches.
    val snackbar = remember { SnackbarHostState() }

    // Until the flow first emits, `debts` is the empty initial list, so the empty-state message
    // shows briefly.
    val debts by repo.customersWithDebtFlow().collectAsState(initial = emptyList())
    // Null means no dialog is shown. A non-null value is the row as it was at tap time. The dialog
    // keeps showing that row's outstanding figure even if the flow emits newer data while it is
    // open.
    val payTarget = remember { mutableStateOf<CustomerDebtRow?>(null) }

    if (payTarget.value != null) {
        // The row is copied into a local value so that the dialog and the payment coroutine use
        // the same non-null row, even if `payTarget` changes before the coroutine runs.
        val row = payTarget.value!!
        PaymentDialog(
            row = row,
            onDismiss = { payTarget.value = null },
            onPay = { amount, note ->
                // A note of only spaces is replaced by the default label. `payTarget` is cleared
                // only after a successful call; a refusal keeps the dialog open with the user's
                // typed values, so they can try again.
                scope.launch {
                    payReceivableAndNotify(repo, row, amount, note.trim().ifBlank { "Pembayaran piutang" }, snackbar, payTarget)
                }
            }
        )
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = PosColor.bg
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppHeader("Pembayaran Piutang", onBack)

            // When no customer has debt, only the header and this message are drawn.
            if (debts.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(top = 40.dp), contentAlignment = Alignment.TopCenter) {
                    Text("Tidak ada piutang pelanggan", color = PosColor.muted, fontSize = 13.sp)
                }
                // Leaves the `Column` lambda early, so neither the banner nor the list is composed
                // for an empty result.
                return@Column
            }

            // Adds up every row's outstanding value. For example, balances of 50000 and 125000
            // give a banner total of 175000.
            val totalAll = debts.sumOf { it.outstanding }
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(PosColor.primarySoft)
                    .padding(14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    "Total piutang: ${Fmt.rupiah(totalAll)}",
                    color = PosColor.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each card's button captures its own row `d`, so tapping it opens the dialog for
                // that customer.
                items(debts.size, key = ItemKeyByIndex(CustomerIdSelector, debts), contentType = ItemContentTypeByIndex(ItemsNullSelector, debts)) { i ->
                    val d = debts[i]
                    Card(colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Row(
                            Modifier.padding(12.dp).fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // `weight(1f)` gives the name column all the width that is left, so
                            // the button keeps its natural size at the end of the row.
                            Column(Modifier.weight(1f)) {
                                Text(d.customerName, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(2.dp))
                                Text(
                                    "Piutang: ${Fmt.rupiah(d.outstanding)}",
                                    color = PosColor.red,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                            Button(
                                onClick = SetPayTargetAction(d, payTarget),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)
                            ) { Text("Bayar", fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects a payment amount and an optional note for one debt row. Its text state is remembered
 * inside the dialog, so it starts empty each time the dialog enters composition and is kept across
 * retries while the dialog stays open.
 */
@Composable
private fun PaymentDialog(row: CustomerDebtRow, onDismiss: () -> Unit, onPay: (Long, String) -> Unit) {
    val amountText = remember { mutableStateOf("") }
    val noteText = remember { mutableStateOf("") }

    // Drops every non-digit character before parsing, so "12.500" becomes 12500. Empty input gives
    // 0. A digit string too long for a `Long` makes `toLongOrNull` return null, which also gives 0
    // and keeps the save button disabled.
    val amount: Long = amountText.value.filter { it.isDigit() }.toLongOrNull() ?: 0L
    // Tapping outside the dialog or pressing back calls `onDismiss`, which clears `payTarget` in
    // the caller and removes the dialog.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(18.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Bayar Piutang", color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(row.customerName, color = PosColor.muted, fontSize = 12.sp)
            Text("Sisa: ${Fmt.rupiah(row.outstanding)}", color = PosColor.red, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The number keyboard is only a hint. Pasted or typed separators are still accepted
            // here and are removed by the filter above.
            OutlinedTextField(
                value = amountText.value,
                onValueChange = PaymentDialogAmountFilter(amountText),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Jumlah bayar") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Fills the amount field with the full outstanding balance as plain digits, which
                // the filter parses back to exactly that value.
                Box(
                    Modifier
                        .background(PosColor.primarySoft, RoundedCornerShape(10.dp))
                        .clickable(onClick = PaymentDialogAmountFill(row, amountText))
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        "Lunasi (${Fmt.ribuan(row.outstanding)})",
                        color = PosColor.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            OutlinedTextField(
                value = noteText.value,
                onValueChange = PaymentDialogNoteUpdate(noteText),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Catatan (opsional)") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            // The button stays disabled until the parsed amount is above zero. It passes that
            // amount, capped at the outstanding balance, and the note, and leaves closing the
            // dialog to the caller.
            Button(
                onClick = PaymentDialogPayAction(onPay, amount, row, noteText),
                modifier = Modifier.fillMaxWidth().height(46.dp),
                enabled = amount > 0,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary, disabledContainerColor = Color(0xFFCBD5E1))
            ) { Text("Simpan") }
        }
    }
}
