/*
 * Compose screens for managing store customers: a searchable list where each customer has actions
 * that open dialogs for transaction history, balance top-up, add/edit and delete confirmation.
 * CustomersScreen gets a CustomerViewModel built from the repository and collects its customers,
 * teams and message flows as state. Each dialog is driven by its own remembered target variable.
 * It is shown while that variable is non-null (or while showForm is true) and is closed by
 * clearing it, either on dismiss or from the completion callback passed to the model. The history
 * dialog does not go through the model: it reads orders, receivable payments and debt straight
 * from the repository and merges them into one timeline.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.CustomerEntity
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.ReceivablePaymentEntity
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun CustomersScreen(repo: PosRepository, onBack: () -> Unit) {
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory and the repo it carries are only used when that instance is first created.
    val model: CustomerViewModel = viewModel(factory = CustomerViewModel.Factory(repo))
    val customers by model.customers.collectAsState()
    val teams by model.teams.collectAsState()
    val message by model.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The query text lives here and is pushed to model.search on every keystroke; the rows shown
    // come from model.customers, not from filtering in this composable.
    var query by remember { mutableStateOf("") }
    // A null formTarget means the form creates a new customer, so a separate showForm flag is
    // needed to open the form in add mode.
    var formTarget by remember { mutableStateOf<CustomerEntity?>(null) }
    var showForm by remember { mutableStateOf(false) }
    var historyTarget by remember { mutableStateOf<CustomerEntity?>(null) }
    var topUpTarget by remember { mutableStateOf<CustomerEntity?>(null) }
    var deleteTarget by remember { mutableStateOf<CustomerEntity?>(null) }

    // Keyed on the message, so the effect restarts whenever the model emits new text. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is consumeMessage
    // called.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            model.consumeMessage()
        }
    }

    // ── Dialog isi saldo ───────────────────────────────────────────────────────
    topUpTarget?.let { c ->
        TopUpDialog(
            customer = c,
            onDismiss = { topUpTarget = null },
            onConfirm = { amount -> model.topUp(c.id, amount) { topUpTarget = null } },
        )
    }

    // ── Riwayat transaksi pelanggan ────────────────────────────────────────────
    historyTarget?.let { c ->
        CustomerHistoryDialog(repo = repo, customer = c, onDismiss = { historyTarget = null })
    }

    // ── Form tambah/edit pelanggan ─────────────────────────────────────────────
    if (showForm) {
        // The form's fields are seeded by remember when it enters composition. Because showForm is
        // set back to false between uses, each opening starts from formTarget's current values.
        // Save passes formTarget?.id, which is null for a new customer, and the form closes only
        // when the model invokes the callback.
        CustomerForm(
            customer = formTarget,
            teams = teams,
            onDismiss = { showForm = false },
            onSave = { name, phone, email, teamId ->
                model.save(formTarget?.id, name, phone, email, teamId) { showForm = false }
            },
        )
    }

    // ── Konfirmasi hapus ───────────────────────────────────────────────────────
    deleteTarget?.let { c ->
        ConfirmDialog(
            title = "Hapus pelanggan?",
            message = c.name,
            onDismiss = { deleteTarget = null },
            onConfirm = { model.delete(c.id); deleteTarget = null },
        )
    }

    Scaffold(
        containerColor = PosColor.bg,
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                // formTarget is cleared before showing the form so that adding does not prefill
                // the customer edited last.
                Button(
                    onClick = { formTarget = null; showForm = true },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(PosColor.primary),
                ) { Text("+ Tambah Pelanggan", fontWeight = FontWeight.Bold) }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Daftar Pelanggan", onBack)

            // Search uses the same remembered query for the field and for the model call, so the
            // field text and the requested filter stay in step.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; model.search(it) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                singleLine = true,
                placeholder = { Text("Cari pelanggan") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
            )

            // The placeholder appears whenever the collected list is empty, whatever the current
            // query is.
            if (customers.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(top = 40.dp), contentAlignment = Alignment.TopCenter) {
                    Text("Belum ada pelanggan", color = PosColor.muted, fontSize = 13.sp)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The team lookup scans the teams list for each row and gives null when no
                    // team id matches. listOfNotNull then drops missing parts: phone "0812" with
                    // team "VIP" shows "0812 · VIP", and with no matching team it shows just
                    // "0812".
                    items(customers) { c ->
                        val teamName = teams.firstOrNull { it.id == c.teamId }?.name
                        Column(
                            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(c.name, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            Text(
                                listOfNotNull(c.phone, teamName).joinToString(" · "),
                                color = PosColor.muted, fontSize = 12.sp,
                            )
                            // Each action link only sets a target variable. The matching dialog
                            // then appears at the top of CustomersScreen on the next
                            // recomposition.
                            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                Text(
                                    "Riwayat", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { historyTarget = c },
                                )
                                Text(
                                    "Isi Saldo", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { topUpTarget = c },
                                )
                                Text(
                                    "Edit", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { formTarget = c; showForm = true },
                                )
                                Text(
                                    "Hapus", color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { deleteTarget = c },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Riwayat transaksi pelanggan ────────────────────────────────────────────────
@Composable
private fun CustomerHistoryDialog(repo: PosRepository, customer: CustomerEntity, onDismiss: () -> Unit) {
    // The loaded values start empty and zero, so until the effect finishes the dialog briefly
    // shows a debt of 0 in green and the "Belum ada transaksi" text.
    var orders by remember { mutableStateOf<List<OrderEntity>>(emptyList()) }
    var pays by remember { mutableStateOf<List<ReceivablePaymentEntity>>(emptyList()) }
    var debt by remember { mutableStateOf(0L) }
    // Keyed on customer.id, so the three repository reads run once per opened customer, in order,
    // inside the effect's coroutine. They are not repeated on recomposition.
    LaunchedEffect(customer.id) {
        orders = repo.ordersByCustomer(customer.id)
        pays = repo.receivablePaymentsOf(customer.id)
        debt = repo.customerDebt(customer.id)
    }
    // Voided orders are skipped. An order's outstanding amount is grandTotal minus paidAmount,
    // floored at zero: 150000 total with 100000 paid gives 50000, and 200000 paid gives 0.
    // Payments enter with no outstanding amount. The sort compares the createdAt strings, so
    // newest-first order holds only as far as that string order does.
    val entries = remember(orders, pays) {
        (orders.filter { it.status != "VOID" }
            .map { HistoryEntry(it.createdAt, it.invoiceNo, it.grandTotal, (it.grandTotal - it.paidAmount).coerceAtLeast(0L), false) } +
            pays.map { HistoryEntry(it.createdAt, "Pembayaran hutang", it.amount, 0L, true) })
            .sortedByDescending { it.date }
    }
    // The dialog's content is rebuilt from the remembered state, so it reflects the repository
    // values as soon as the effect assigns them.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 620.dp)
                .background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(customer.name, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth()) {
                Text("Sisa hutang", color = PosColor.muted, fontSize = 12.sp, modifier = Modifier.weight(1f))
                // Debt colour switches on sign alone: red for any positive amount, green for zero
                // or below.
                Text(
                    Fmt.rupiah(debt),
                    color = if (debt > 0L) PosColor.red else PosColor.green,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The balance and points line is hidden only when both values are zero or below.
            if (customer.saldo > 0L || customer.points > 0L) Text(
                "Saldo " + Fmt.ribuan(customer.saldo) + " · Poin " + Fmt.ribuan(customer.points),
                color = PosColor.primary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            )
            Box(Modifier.fillMaxWidth().height(1.dp).background(PosColor.border))
            if (entries.isEmpty()) {
                Text("Belum ada transaksi", color = PosColor.muted, fontSize = 12.sp)
            } else {
                // weight(1f, fill = false) lets the list shrink to its content but never grow past
                // the space left under the 620 dp cap. Longer histories therefore scroll while the
                // close button stays visible.
                Column(
                    Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Both entry kinds share one row layout, and isPayment switches the colour,
                    // the sign and the outstanding-amount label.
                    for (e in entries) Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                e.title,
                                color = if (e.isPayment) PosColor.green else PosColor.ink,
                                fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                            Text(Fmt.human(e.date), color = PosColor.muted, fontSize = 10.sp)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            // Payments are shown with a leading minus because they reduce what the
                            // customer owes.
                            Text(
                                (if (e.isPayment) "− " else "") + Fmt.ribuan(e.amount),
                                color = if (e.isPayment) PosColor.green else PosColor.ink,
                                fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            )
                            // The outstanding-amount label shows only for orders whose floored
                            // remainder is above zero.
                            if (!e.isPayment && e.hutang > 0L) Text(
                                "hutang " + Fmt.ribuan(e.hutang),
                                color = PosColor.red, fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
            // This close control is a clickable Box rather than a Button, and it calls the same
            // onDismiss as tapping outside the dialog.
            Box(
                Modifier.fillMaxWidth().height(44.dp).background(PosColor.primarySoft, RoundedCornerShape(12.dp))
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) { Text("Tutup", color = PosColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
    }
}

/**
 * One line of the merged history. date holds the raw createdAt string and is used both for sorting
 * and, via Fmt.human, for display. hutang is the outstanding amount and is always 0 for payments.
 */
private data class HistoryEntry(val date: String, val title: String, val amount: Long, val hutang: Long, val isPayment: Boolean)

// ── Form tambah/edit pelanggan ─────────────────────────────────────────────────
@Composable
private fun CustomerForm(
    customer: CustomerEntity?,
    teams: List<TeamEntity>,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String?) -> Unit,
) {
    /**
     * Fields are seeded once from the customer being edited, or from empty strings when adding. A
     * null phone or email becomes an empty string.
     */
    var name by remember { mutableStateOf(customer?.name ?: "") }
    var phone by remember { mutableStateOf(customer?.phone ?: "") }
    var email by remember { mutableStateOf(customer?.email ?: "") }
    /**
     * A new customer, or one without a team, starts on the "umum" id. If no team has that id, no
     * chip is highlighted, yet "umum" is still what gets saved.
     */
    var teamId by remember { mutableStateOf(customer?.teamId ?: "umum") }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                if (customer == null) "Pelanggan Baru" else "Edit Pelanggan",
                color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            OutlinedTextField(
                value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("Nama") }, shape = RoundedCornerShape(12.dp),
            )
            OutlinedTextField(
                value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("No. HP") }, shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            OutlinedTextField(
                value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("Email") }, shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )

            // Team chips appear only when teams exist. Otherwise teamId keeps its seeded value and
            // is passed on unchanged.
            if (teams.isNotEmpty()) {
                Text("Grup", color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (g in teams) {
                        // A chip is selected by exact id match, and tapping a chip replaces the
                        // single selected id, so exactly one team id is ever held.
                        val selected = teamId == g.id
                        Box(
                            Modifier.background(
                                if (selected) PosColor.primary else PosColor.primarySoft,
                                RoundedCornerShape(10.dp),
                            ).clickable { teamId = g.id }.padding(horizontal = 14.dp, vertical = 9.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text(
                                g.name,
                                color = if (selected) Color.White else PosColor.primary,
                                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            // The current field values go to onSave unchanged. Nothing here trims them or checks
            // that they are filled in.
            Button(
                onClick = { onSave(name, phone, email, teamId) },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(PosColor.primary),
            ) { Text("Simpan", fontWeight = FontWeight.Bold) }
        }
    }
}

// ── Dialog isi saldo ───────────────────────────────────────────────────────────
@Composable
private fun TopUpDialog(customer: CustomerEntity, onDismiss: () -> Unit, onConfirm: (Long) -> Unit) {
    // Raw text from MoneyField; it is converted to a number only on confirm.
    val amountText = remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Isi Saldo", color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The balance shown comes from the customer snapshot passed in when the dialog opened.
            // It does not refresh while the dialog stays open.
            Text(
                customer.name + " · saldo saat ini " + Fmt.ribuan(customer.saldo),
                color = PosColor.muted, fontSize = 12.sp,
            )
            MoneyField(
                label = "Nominal isi saldo",
                value = amountText.value,
                onChange = { amountText.value = it },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onDismiss, modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(PosColor.primarySoft),
                ) { Text("Batal", color = PosColor.primary, fontWeight = FontWeight.Bold) }
                // Text that is empty or does not parse as a Long is sent as 0: "50000" confirms
                // 50000, while "" confirms 0. The dialog stays open until the model's callback
                // clears topUpTarget.
                Button(
                    onClick = TopUpConfirmAction(onConfirm, amountText),
                    modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(PosColor.primary),
                ) { Text("Isi Saldo", fontWeight = FontWeight.Bold) }
            }
        }
    }
}

/**
 * A generic confirmation dialog. Whatever title it gets, the confirm button is always red and
 * always labelled "Hapus", and both buttons only forward to the callbacks passed in.
 */
@Composable
private fun ConfirmDialog(title: String, message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(message, color = PosColor.muted, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = onDismiss, modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(PosColor.primarySoft),
                ) { Text("Batal", color = PosColor.primary, fontWeight = FontWeight.Bold) }
                Button(
                    onClick = onConfirm, modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(PosColor.red),
                ) { Text("Hapus", fontWeight = FontWeight.Bold) }
            }
        }
    }
}
