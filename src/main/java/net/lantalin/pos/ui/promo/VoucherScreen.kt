/*
 * Shows the stored vouchers as a list, with a dialog to add or edit one and a confirmation before
 * deleting one. Three pieces of local state drive the screen: editing holds the voucher being
 * changed (null means a new one), showForm opens the dialog, and confirmDelete holds the voucher
 * waiting for confirmation. Tapping a row or the add button sets editing and then showForm; saving
 * or dismissing clears both. Repository writes run in the remembered coroutine scope, and the list
 * is only ever read from the repository flow, never changed locally.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.VoucherEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun VoucherScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // The empty initial value means the "Belum ada voucher" placeholder shows until the flow first
    // emits.
    val vouchers by repo.vouchersFlow().collectAsState(initial = emptyList())
    var editing by remember { mutableStateOf<VoucherEntity?>(null) }
    var showForm by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf<VoucherEntity?>(null) }

    if (showForm) {
        // These fields are remembered inside the showForm branch, so they leave the composition
        // when the dialog closes. Each time it opens, they start again from whatever editing holds
        // at that moment.
        var code by remember { mutableStateOf(editing?.code ?: "") }
        var amount by remember { mutableStateOf(editing?.amount?.toString() ?: "") }
        // A quota of zero or less means unlimited, shown as an empty field
        var quota by remember { mutableStateOf(editing?.quota?.takeIf { it > 0 }?.toString() ?: "") }
        // Dismissing discards the typed values, because the remembered fields go away with the
        // branch.
        Dialog(onDismissRequest = { showForm = false; editing = null }) {
            Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp))
                .padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(if (editing == null) "Tambah Voucher" else "Ubah Voucher", fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, color = PosColor.Ink)
                OutlinedTextField(code, { code = it }, label = { Text("Kode voucher") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
                MoneyField("Nominal potongan", amount, { amount = it }, Modifier.fillMaxWidth())
                OutlinedTextField(quota, { quota = it },
                    label = { Text("Kuota pakai (kosongkan = tanpa batas)") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
                // The usage count is shown only in edit mode. It cannot be changed here, and
                // updateVoucher is not passed it.
                editing?.let { Text("Sudah dipakai: ${it.used}×", color = PosColor.Muted, fontSize = 11.sp) }
                Button(
                    onClick = { scope.launch {
                        // A blank or non-numeric amount becomes 0, which the check below rejects.
                        // For example, "abc" gives 0 and shows the warning snackbar.
                        val amt = amount.toLongOrNull() ?: 0L
                        // The code is stored trimmed and upper-cased, so " promo10 " is saved as
                        // "PROMO10".
                        val name = code.trim().uppercase()
                        // On this early return the dialog stays open with the typed values kept,
                        // so the user can correct them.
                        if (name.isBlank() || amt <= 0) { snackbar.showSnackbar("Kode & nominal wajib diisi"); return@launch }
                        // A blank or non-numeric quota becomes 0, which the list shows as
                        // unlimited. A negative number such as "-5" is passed through and is also
                        // shown as unlimited.
                        val q = quota.toIntOrNull() ?: 0
                        // Copying editing into a local val lets the null check pick add or update,
                        // and fixes which voucher id is used even if the state changes while the
                        // coroutine runs.
                        val e = editing
                        if (e == null) repo.addVoucher(name, amt, q) else repo.updateVoucher(e.id, name, amt, q)
                        // showSnackbar suspends until the message is dismissed or times out. The
                        // form therefore closes only after the message goes away.
                        snackbar.showSnackbar("Voucher disimpan")
                        showForm = false; editing = null
                    } },
                    modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary)
                ) { Text("Simpan") }
            }
        }
    }

    confirmDelete?.let { v ->
        ConfirmDialog(
            title = "Hapus Voucher", message = "Hapus voucher \"${v.code}\"?",
            onDismiss = { confirmDelete = null },
            onConfirm = { scope.launch { repo.deleteVoucher(v.id); snackbar.showSnackbar("Voucher dihapus") }; confirmDelete = null }
        )
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.Bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Voucher", onBack)
            LazyColumn(Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    Row(Modifier.fillMaxWidth()) {
                        Spacer(Modifier.weight(1f))
                        // Clearing editing first makes the form open in add mode with empty
                        // fields, even after an earlier edit.
                        Button(onClick = { editing = null; showForm = true }, shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary)) {
                            Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp)); Text("  Tambah")
                        }
                    }
                }
                // The add button item always comes first, so the placeholder appears below it.
                if (vouchers.isEmpty()) item { Text("Belum ada voucher", color = PosColor.Muted) }
                // Keying by id keeps each row tied to its voucher when the list changes.
                items(vouchers, key = { it.id }) { v ->
                    Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp))
                        .clickable { editing = v; showForm = true }.padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(v.code, fontWeight = FontWeight.Bold, color = PosColor.Ink)
                            // For amount 5000, quota 10 and used 3, this shows "Potongan Rp 5000 ·
                            // Kuota 3/10". Any quota of 0 or less shows "Tanpa batas" instead.
                            Text("Potongan Rp ${v.amount}" + if (v.quota > 0) " · Kuota ${v.used}/${v.quota}" else " · Tanpa batas",
                                fontSize = 11.sp, color = PosColor.Muted)
                        }
                        // The icon button handles its own tap, so deleting does not also trigger
                        // the row's click that opens the edit form.
                        IconButton(onClick = { confirmDelete = v }) { Icon(Icons.Default.Delete, "hapus") }
                    }
                }
            }
        }
    }
}
