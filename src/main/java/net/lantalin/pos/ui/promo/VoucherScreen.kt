/*
 * Shows the stored vouchers as a list (VoucherListBuilder), with a dialog to add or edit one and a
 * confirmation before deleting one. Three pieces of local state drive the screen: editing holds
 * the voucher being changed (null means a new one), showForm opens the dialog, and deleteTarget
 * holds the voucher waiting for confirmation. Tapping a row's edit icon or the add button sets
 * editing and then showForm; saving clears both. Repository writes run in the remembered coroutine
 * scope, and the list is only ever read from the repository flow, never changed locally.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.Composable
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
    val vouchers = repo.vouchersFlow().collectAsState(initial = emptyList())
    val editing = remember { mutableStateOf<VoucherEntity?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<VoucherEntity?>(null) }

    if (showForm.value) {
        // These fields are remembered inside the showForm branch, so they leave the composition
        // when the dialog closes. Each time it opens, they start again from whatever editing holds
        // at that moment.
        val code = remember { mutableStateOf(editing.value?.code ?: "") }
        val amount = remember { mutableStateOf(editing.value?.amount?.toString() ?: "") }
        // A quota of zero or less means unlimited, shown as an empty field
        val quota = remember { mutableStateOf(editing.value?.quota?.takeIf { it > 0 }?.toString() ?: "") }
        // Dismissing discards the typed values, because the remembered fields go away with the
        // branch.
        Dialog(onDismissRequest = { showForm.value = false; editing.value = null }) {
            Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp))
                .padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(if (editing.value == null) "Tambah Voucher" else "Ubah Voucher", fontSize = 16.sp,
                    fontWeight = FontWeight.Bold, color = PosColor.Ink)
                OutlinedTextField(code.value, CodeChangeHandler(code), label = { Text("Kode voucher") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
                MoneyField("Nominal potongan", amount.value, AmountChangeHandler(amount), Modifier.fillMaxWidth())
                OutlinedTextField(quota.value, QuotaChangeHandler(quota),
                    label = { Text("Kuota pakai (kosongkan = tanpa batas)") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp))
                // The usage count is shown only in edit mode. It cannot be changed here, and
                // saveVoucher keeps the stored count.
                editing.value?.let { Text("Sudah dipakai: ${it.used}×", color = PosColor.Muted, fontSize = 11.sp) }
                Button(
                    // The repository refuses a blank code or an amount of 0 and the snackbar says
                    // why; the dialog then stays open with the typed values kept.
                    onClick = SaveVoucherClick(scope, repo, editing, code, amount, quota, snackbar, showForm),
                    modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary)
                ) { Text("Simpan") }
            }
        }
    }

    deleteTarget.value?.let { v ->
        ConfirmDialog(
            title = "Hapus Voucher", message = "Hapus voucher \"${v.code}\"?",
            onDismiss = { deleteTarget.value = null },
            onConfirm = { scope.launch { DeleteVoucherAction(repo, v, snackbar)() }; deleteTarget.value = null }
        )
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.Bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Voucher", onBack)
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = VoucherListBuilder(editing, showForm, vouchers, deleteTarget))
        }
    }
}
