/*
 * The cash screens the router opens: the cash drawer (balances, cash in/out form, categories,
 * transfers, history), the cash-movement history with filters, and the account list. Each builds
 * its state holders and hands them to the extracted list pieces.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.AccountBalanceRow
import net.lantalin.pos.data.db.CashMovementEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Composable
private fun CashScaffold(title: String, onBack: () -> Unit, snackbar: SnackbarHostState, content: @Composable () -> Unit) {
    Scaffold(snackbarHost = { SnackbarHost(snackbar) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader(title, onBack)
            content()
        }
    }
}

@Composable
fun CashDrawerScreen(repo: PosRepository, onBack: () -> Unit, onManageAccounts: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val accounts = repo.accountsWithBalanceFlow().collectAsState(initial = emptyList())
    val movements = repo.recentCashMovementsFlow().collectAsState(initial = emptyList())
    val showTransfer = remember { mutableStateOf(false) }
    val showManageCat = remember { mutableStateOf(false) }
    val type = remember { mutableStateOf("OUT") }
    val accountId = remember { mutableStateOf<String?>(null) }
    val category = remember { mutableStateOf("") }
    val cats = remember { mutableStateOf(emptyList<String>()) }
    val amountText = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // Each direction has its own category list; switching the type picks its first category.
    LaunchedEffect(type.value) {
        cats.value = repo.cashCategories(type.value)
        category.value = cats.value.firstOrNull() ?: "Lainnya"
    }
    // Until the user picks one, the form uses the cash-deposit account, else the first account.
    LaunchedEffect(accounts.value) {
        if (accountId.value == null) accountId.value = repo.cashDepositAccountId() ?: accounts.value.firstOrNull()?.id
    }
    val nameById = accounts.value.associate { it.id to it.name }

    CashScaffold("Kas & Bank", onBack, snackbar) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = CashDrawerLazyContent(
                onManageAccounts, accounts, showTransfer, nameById[accountId.value] ?: "Pilih akun", type, accountId,
                showManageCat, category, cats, amountText, note, scope, repo, snackbar, movements, nameById,
            ),
        )
    }

    if (showTransfer.value) {
        TransferDialog(accounts.value, DismissAction { showTransfer.value = false }) { from, to, amount, n ->
            scope.launch { transferAndNotify(repo, from, to, amount, n, snackbar, showTransfer) }
        }
    }
    if (showManageCat.value) {
        val newCat = remember { mutableStateOf("") }
        Dialog(onDismissRequest = { showManageCat.value = false }) {
            DialogColumn("Kelola Kategori") {
                OutlinedTextField(
                    value = newCat.value, onValueChange = NameChangeHandler(newCat), label = { Text("Kategori baru") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                )
                Button(onClick = { scope.launch { addCategoryAndRefresh(repo, newCat.value, type, cats); newCat.value = "" } }) { Text("Tambah") }
                LazyColumn(
                    Modifier.heightIn(max = 240.dp),
                    content = CategoryListContent(cats.value) { scope.launch { removeCategoryAndRefresh(repo, it, type, cats, category) } },
                )
                TextButton(onClick = { showManageCat.value = false }) { Text("Tutup") }
            }
        }
    }
}

@Composable
private fun DialogColumn(title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, fontSize = 16.sp, color = PosColor.ink, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
private fun TransferDialog(accounts: List<AccountBalanceRow>, onDismiss: () -> Unit, onSubmit: (String, String, Long, String) -> Unit) {
    val fromId = remember { mutableStateOf(accounts.firstOrNull()?.id.orEmpty()) }
    val toId = remember { mutableStateOf(accounts.getOrNull(1)?.id.orEmpty()) }
    val amountText = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val options = accounts.map { it.id to it.name }
    Dialog(onDismissRequest = onDismiss) {
        DialogColumn("Transfer Saldo") {
            FieldPicker("Dari akun", accounts.firstOrNull { it.id == fromId.value }?.name ?: "-", options, TransferDialogFromChange(fromId))
            FieldPicker("Ke akun", accounts.firstOrNull { it.id == toId.value }?.name ?: "-", options, TransferDialogToChange(toId))
            MoneyField("Nominal transfer", amountText.value, TransferDialogAmountChange(amountText), modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = note.value, onValueChange = TransferDialogNoteChange(note), label = { Text("Catatan") },
                singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss) { Text("Batal") }
                Button(onClick = TransferDialogSubmit(onSubmit, fromId, toId, amountText, note)) { Text("Transfer") }
            }
        }
    }
}

/** yyyy-MM-dd of [days] days before today. */
private fun daysAgo(days: Int): String =
    SimpleDateFormat("yyyy-MM-dd", Locale("id", "ID")).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }.time)

@Composable
fun MutasiKasScreen(repo: PosRepository, onBack: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }
    val accounts = repo.accountsWithBalanceFlow().collectAsState(initial = emptyList())
    val all = repo.allCashMovementsFlow().collectAsState(initial = emptyList<CashMovementEntity>())
    val accountId = remember { mutableStateOf("") }
    val typeFilter = remember { mutableStateOf("ALL") }
    val period = remember { mutableStateOf("30D") }
    val fromDate = remember { mutableStateOf("") }
    val untilDate = remember { mutableStateOf("") }
    // A typed date range wins over the preset period; days compare on the yyyy-MM-dd prefix.
    val useCustom = fromDate.value.isNotBlank() || untilDate.value.isNotBlank()
    val from = if (useCustom) fromDate.value else when (period.value) {
        "TODAY" -> daysAgo(0); "7D" -> daysAgo(6); "30D" -> daysAgo(29); else -> ""
    }
    val until = if (useCustom) untilDate.value else ""
    val filtered = all.value.filter {
        (accountId.value.isBlank() || it.accountId == accountId.value) &&
            (typeFilter.value == "ALL" || it.type == typeFilter.value) &&
            (from.isBlank() || it.createdAt.take(10) >= from) && (until.isBlank() || it.createdAt.take(10) <= until)
    }
    val totalIn = filtered.filter { it.type == "IN" }.sumOf { it.amount }
    val totalOut = filtered.filter { it.type != "IN" }.sumOf { it.amount }
    val nameById = accounts.value.associate { it.id to it.name }

    CashScaffold("Mutasi Kas", onBack, snackbar) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            MutasiKasListContent(filtered, accounts, accountId, typeFilter, useCustom, period, fromDate, untilDate, totalIn, totalOut, totalIn - totalOut, nameById)
        }
    }
}

@Composable
fun AccountsScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val accounts = repo.accountsWithBalanceFlow().collectAsState(initial = emptyList())
    val editing = remember { mutableStateOf<AccountBalanceRow?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<AccountBalanceRow?>(null) }

    CashScaffold("Kelola Akun", onBack, snackbar) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = AccountsListBuilder(editing, showForm, accounts, deleteTarget),
        )
    }

    if (showForm.value) {
        AccountFormDialog(editing.value, { showForm.value = false; editing.value = null }) { name, type, opening ->
            scope.launch { AccountSaveAction(repo, name, type, opening, editing, snackbar, showForm)() }
        }
    }
    deleteTarget.value?.let { row ->
        ConfirmDialog(
            title = "Hapus Akun",
            message = "Hapus akun \"${row.name}\"?",
            onDismiss = { deleteTarget.value = null },
            onConfirm = { deleteTarget.value = null; scope.launch { AccountDeleteAction(repo, row, snackbar)() } },
        )
    }
}

@Composable
private fun AccountFormDialog(editing: AccountBalanceRow?, onDismiss: () -> Unit, onSave: (String, String, Long) -> Unit) {
    val name = remember { mutableStateOf(editing?.name.orEmpty()) }
    val type = remember { mutableStateOf(editing?.type ?: "KAS") }
    val opening = remember { mutableStateOf(editing?.openingBalance?.toString().orEmpty()) }
    Dialog(onDismissRequest = AccountFormDismiss(onDismiss)) {
        DialogColumn(if (editing == null) "Tambah Akun" else "Ubah Akun") {
            OutlinedTextField(
                value = name.value, onValueChange = AccountFormNameChange(name), label = { Text("Nama akun") },
                singleLine = true, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TypeChip("Kas", type.value == "KAS", PosColor.primary, Modifier.weight(1f), AccountTypeKas(type))
                TypeChip("Bank", type.value == "BANK", PosColor.primary, Modifier.weight(1f), AccountTypeBank(type))
                TypeChip("Lainnya", type.value == "LAINNYA", PosColor.primary, Modifier.weight(1f), AccountTypeLainnya(type))
            }
            MoneyField("Saldo awal", opening.value, AccountOpeningChange(opening), modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = AccountFormDismiss(onDismiss)) { Text("Batal") }
                Button(onClick = AccountFormSave(onSave, name, type, opening)) { Text("Simpan") }
            }
        }
    }
}
