/*
 * Lets the user list, add, edit and delete non-cash payment methods, each linked to an optional
 * account. PaymentMethodsScreen collects methods and accounts from repository flows and holds the
 * dialog state. It passes callbacks down to PaymentMethodsScaffold, which only renders the list
 * and reports taps. AccountDropdown returns either an account id or null, and null is always shown
 * as "Otomatis (Bank)". Repository writes return a Result, which is folded either to close the
 * dialog or to show the failure in the shared snackbar.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Payment
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun PaymentMethodsScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Both flows start as empty lists until their first emission, so the list and the dropdown
    // briefly show nothing on first entry.
    val methods by repo.paymentMethodsFlow().collectAsState(initial = emptyList())
    val accounts by repo.accountsWithBalanceFlow().collectAsState(initial = emptyList<AccountBalanceRow>())
    // Built from accounts to label each method row; associate keeps the last entry if two accounts
    // share an id.
    val accNameById = accounts.associate { it.id to it.name }

    // Null means the form is in add mode; a non-null value is the method being edited and supplies
    // its id to the save call.
    var editing by remember { mutableStateOf<PaymentMethodEntity?>(null) }
    var showForm by remember { mutableStateOf(false) }
    // While non-null, the delete confirmation is shown for this method.
    var delTarget by remember { mutableStateOf<PaymentMethodEntity?>(null) }

    // Form dialog (add / edit)
    if (showForm) {
        // These remembers live inside the showForm branch, so they leave composition when the
        // dialog closes and start fresh on the next open. onEdit sets editing in the same callback
        // as showForm, so an edit opens prefilled with that method's name and account, and an add
        // opens empty.
        var name by remember { mutableStateOf(editing?.name ?: "") }
        var selId by remember { mutableStateOf<String?>(editing?.accountId) }

        // Clearing editing as well as showForm means a later add never reuses the last edited
        // method.
        Dialog(onDismissRequest = { showForm = false; editing = null }) {
            Column(
                modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(if (editing == null) "Tambah Metode" else "Ubah Metode", fontSize = 16.sp, color = PosColor.Ink, fontWeight = FontWeight.Bold)

                OutlinedTextField(
                    value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nama metode") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                )

                // A null selection means no fixed account; the helper text below describes the
                // automatic Bank fallback the user sees.
                AccountDropdown(
                    label = "Masuk ke akun (saat tutup kasir)",
                    selectedId = selId,
                    accounts = accounts,
                    onSelect = { selId = it },
                )

                Text(
                    "Saldo metode ini otomatis masuk akun tersebut saat closing. \"Otomatis (Bank)\" = akun Bank pertama.",
                    color = PosColor.Muted, fontSize = 10.sp,
                )

                Button(
                    onClick = {
                        scope.launch {
                            // Only an empty or whitespace-only name is rejected here, for example
                            // "  "; any other name goes to the repository exactly as typed.
                            if (name.isBlank()) { snackbar.showSnackbar("Nama metode wajib diisi"); return@launch }
                            // editing is read when the coroutine runs, and it can only be non-null
                            // here if the form was opened through onEdit.
                            val res = if (editing == null) repo.savePaymentMethod(null, name, selId)
                            else repo.savePaymentMethod(editing!!.id, name, selId)
                            // On success the dialog closes and the list refreshes through the
                            // methods flow. On failure the dialog stays open with its input, and
                            // the exception message, or a fixed fallback, appears in the snackbar.
                            res.fold(
                                onSuccess = { showForm = false; editing = null },
                                onFailure = { snackbar.showSnackbar(it.message ?: "Gagal menyimpan") },
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary),
                ) { Text("Simpan") }
            }
        }
    }

    // target is captured here, so the delete coroutine still has the method after delTarget is
    // cleared.
    delTarget?.let { target ->
        ConfirmDialog(
            title = "Hapus Metode",
            message = "Hapus metode \"${target.name}\"?",
            onDismiss = { delTarget = null },
            onConfirm = {
                scope.launch {
                    // delTarget is reset right after launching, so the dialog closes before the
                    // delete finishes; the snackbar then says "Dihapus" and the row leaves the flow.
                    deletePaymentMethodAndNotify(repo, target, snackbar)
                }
                delTarget = null
            },
        )
    }

    // The same SnackbarHostState goes to the scaffold, so messages from the form and delete
    // dialogs appear in its SnackbarHost.
    PaymentMethodsScaffold(
        repo = repo,
        onBack = onBack,
        methods = methods,
        accountName = accNameById,
        snackbar = snackbar,
        onAdd = { editing = null; showForm = true },
        onEdit = { editing = it; showForm = true },
        onDelete = { delTarget = it },
    )
}

@Composable
private fun AccountDropdown(
    label: String,
    selectedId: String?,
    accounts: List<AccountBalanceRow>,
    onSelect: (String?) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    // Resolves the shown label. A null id, or an id that is not among the loaded accounts, both
    // display "Otomatis (Bank)".
    val text = if (selectedId != null) accounts.firstOrNull { it.id == selectedId }?.name ?: "Otomatis (Bank)" else "Otomatis (Bank)"
    Box {
        // The whole field area opens the menu; clipping before the border keeps the ripple inside
        // the rounded corners.
        Column(
            modifier = Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(12.dp)).border(1.dp, PosColor.Border, RoundedCornerShape(12.dp)).clickable { open = true }.padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(label, color = PosColor.Muted, fontSize = 10.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text, color = PosColor.Ink, fontSize = 14.sp, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Icon(Icons.Filled.KeyboardArrowDown, null, tint = PosColor.Muted, modifier = Modifier.size(18.dp))
            }
        }
        // The menu is anchored to the surrounding Box, so it drops down beneath the field.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The first entry always reports null, which keeps the automatic option selectable
            // even when accounts is empty.
            DropdownMenuItem(text = { Text("Otomatis (Bank)") }, onClick = { onSelect(null); open = false })
            accounts.forEach { a ->
                DropdownMenuItem(text = { Text(a.name) }, onClick = { onSelect(a.id); open = false })
            }
        }
    }
}

@Composable
private fun PaymentMethodsScaffold(
    repo: PosRepository,
    onBack: () -> Unit,
    methods: List<PaymentMethodEntity>,
    accountName: Map<String, String>,
    snackbar: SnackbarHostState,
    onAdd: () -> Unit,
    onEdit: (PaymentMethodEntity) -> Unit,
    onDelete: (PaymentMethodEntity) -> Unit,
) {
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.Bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader(title = "Metode Non Tunai", onBack = onBack)
            // The add button, the rows and the empty-state note all sit in one LazyColumn, so they
            // scroll together.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The add button comes first as its own item, above every method row.
                item {
                    FilledTonalButton(
                        onClick = onAdd,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        contentPadding = PaddingValues(12.dp),
                    ) { Icon(Icons.Outlined.Add, null, tint = PosColor.Primary); Text("  Tambah Metode", color = PosColor.Primary, fontWeight = FontWeight.SemiBold) }
                }

                // Tapping anywhere on a card opens it for editing.
                items(methods) { m ->
                    Card(Modifier.fillMaxWidth().clickable { onEdit(m) }, shape = RoundedCornerShape(14.dp), colors = CardDefaults.cardColors(containerColor = PosColor.Card), elevation = CardDefaults.cardElevation(0.dp)) {
                        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Outlined.Payment, null, tint = PosColor.Primary)
                            Column(Modifier.padding(start = 10.dp).weight(1f)) {
                                Text(m.name, color = PosColor.Ink, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                // An accountId that is missing from the map, or null, is labelled
                                // "Otomatis (Bank)", the same fallback the dropdown uses.
                                Text("Masuk ke: " + (accountName[m.accountId] ?: "Otomatis (Bank)"), color = PosColor.Muted, fontSize = 11.sp)
                            }
                            // The icon button takes the tap itself, so deleting does not also
                            // trigger the card's edit click.
                            IconButton(onClick = { onDelete(m) }) { Icon(Icons.Outlined.Delete, null, tint = PosColor.Danger) }
                        }
                    }
                }

                // This note also shows briefly on first load, before the methods flow emits,
                // because the list starts empty.
                if (methods.isEmpty()) {
                    item { Text("Belum ada metode non‑tunai. Saldo metode ini masuk ke akun yang dipilih saat kasir ditutup.", color = PosColor.Muted, fontSize = 12.sp) }
                }
            }
        }
    }
}
