/*
 * Two master-data list screens, one for categories and one for units, share one generic
 * list-and-form composable. They differ only in the titles, the data stream they read and the save
 * and delete calls they pass in. Each entry screen gets a ProductViewModel, reads its list and
 * message streams, reduces each record to a NamedItem of id and name, and hands callbacks to
 * MasterListScreen. MasterListScreen holds all the UI state: which item is being edited, which is
 * pending deletion, and whether the bottom-sheet form is open. AppHeader is the shared navy top
 * bar with a back button and an optional trailing action.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun CategoriesScreen(repo: PosRepository, onBack: () -> Unit) {
    // viewModel() returns the instance already stored for the current ViewModelStoreOwner when one
    // exists, so the factory only builds a ProductViewModel the first time.
    val vm: ProductViewModel = viewModel(factory = ProductViewModel.Factory(repo))
    val categories by vm.categories.collectAsState()
    val message by vm.message.collectAsState()

    // Only id and name reach the shared list, so any other field on a category cannot be shown or
    // edited here.
    MasterListScreen(
        title = "Kategori",
        emptyHint = "Belum ada kategori",
        items = categories.map { NamedItem(it.id, it.name) },
        message = message,
        onConsumeMessage = vm::consumeMessage,
        onSave = { id, name, done -> vm.saveCategory(id, name, done) },
        onDelete = vm::deleteCategory,
        onBack = onBack,
    )
}

@Composable
fun UnitsScreen(repo: PosRepository, onBack: () -> Unit) {
    // Same owner-scoped lookup as for categories, so both screens reuse one ProductViewModel when
    // they share an owner.
    val vm: ProductViewModel = viewModel(factory = ProductViewModel.Factory(repo))
    val units by vm.units.collectAsState()
    val message by vm.message.collectAsState()

    MasterListScreen(
        title = "Satuan",
        emptyHint = "Belum ada satuan",
        items = units.map { NamedItem(it.id, it.name) },
        message = message,
        onConsumeMessage = vm::consumeMessage,
        onSave = { id, name, done -> vm.saveUnit(id, name, done) },
        onDelete = vm::deleteUnit,
        onBack = onBack,
    )
}

/** Id dan nama satu kategori/satuan untuk daftar master. */
private data class NamedItem(val id: String, val name: String)

/** Daftar master sederhana: header + daftar + bottom-sheet form tambah/ubah. */
@Composable
private fun MasterListScreen(
    title: String,
    emptyHint: String,
    items: List<NamedItem>,
    message: String?,
    onConsumeMessage: () -> Unit,
    onSave: (String?, String, () -> Unit) -> Unit,
    onDelete: (String) -> Unit,
    onBack: () -> Unit,
) {
    // These values are remembered across recompositions, so the open form, the edit target and the
    // pending delete survive list updates.
    val snack = remember { SnackbarHostState() }
    val sheetState = rememberModalBottomSheetState()
    var showForm by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<NamedItem?>(null) }
    var deleteTarget by remember { mutableStateOf<NamedItem?>(null) }

    // The effect is keyed on the message text. showSnackbar suspends until the snackbar is
    // dismissed, and only then is the message consumed. If a new message arrives before that, the
    // effect restarts and the older message is never consumed here.
    LaunchedEffect(message) { message?.let { snack.showSnackbar(it); onConsumeMessage() } }

    // The confirmation dialog is composed whenever deleteTarget is non-null. Confirming calls
    // onDelete with the item's id before clearing the target, and dismissing only clears it.
    deleteTarget?.let { item ->
        ConfirmDialog(
            title = "Hapus $title?",
            message = "${item.name} akan dihapus.",
            onDismiss = { deleteTarget = null },
            onConfirm = { onDelete(item.id); deleteTarget = null },
        )
    }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            AppHeader(
                title = title, onBack = onBack,
                action = {
                    IconButton(onClick = { editing = null; showForm = true }) {
                        Icon(Icons.Filled.Add, "Tambah", tint = Color.White)
                    }
                },
            )
            // An empty list shows only the hint; the add button in the header still works.
            if (items.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(emptyHint, color = PosColor.muted, fontSize = 13.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Ids serve as LazyColumn keys, so they must be unique within the list or the
                    // list throws.
                    items(items, key = { it.id }) { item ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                                .background(Color.White).border(1.dp, PosColor.border, RoundedCornerShape(12.dp))
                                .clickable { editing = item; showForm = true }
                                .padding(14.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(item.name, modifier = Modifier.weight(1f), color = PosColor.ink, fontSize = 14.sp)
                            // The inner clickable takes the tap, so pressing "Hapus" opens the
                            // delete dialog without also opening the edit form from the row's
                            // clickable.
                            Text("Hapus", color = Color(0xFFEF4444), fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                    .clickable { deleteTarget = item }.padding(horizontal = 10.dp, vertical = 6.dp))
                        }
                    }
                }
            }
        }
    }

    // The sheet, and with it the remembered name, is only in composition while showForm is true.
    if (showForm) {
        ModalBottomSheet(
            onDismissRequest = { showForm = false }, sheetState = sheetState, containerColor = Color.White,
        ) {
            // The remembered name is taken from editing once, each time the sheet enters
            // composition. Editing "Pcs" opens the field with "Pcs", while adding opens it with
            // "".
            var name by remember { mutableStateOf(editing?.name ?: "") }
            // Navigation-bar and IME padding keep the text field and buttons above the keyboard.
            Column(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).imePadding()
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(if (editing == null) "Tambah $title" else "Ubah $title",
                    color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nama") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Batal closes the sheet and drops the typed text, because the next opening
                    // rebuilds the remembered name.
                    TextButton({ showForm = false }, Modifier.weight(1f)) {
                        Text("Batal", color = PosColor.ink) }
                    // A null id means a new item and an existing id means an update. The name goes
                    // through untrimmed and unchecked. The sheet closes only when the receiver
                    // invokes the done callback, so it stays open with the text intact if that
                    // callback never runs.
                    Button({ onSave(editing?.id, name) { showForm = false } },
                        modifier = Modifier.weight(2f).height(46.dp), shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                    ) { Text("Simpan", fontWeight = FontWeight.Bold) }
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * AppHeader is a public top bar that fills the width and pads itself below the status bar, so
 * callers need no inset handling of their own.
 */
@Composable
fun AppHeader(
    title: String,
    onBack: () -> Unit,
    action: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(PosColor.navy)
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The whole 34dp translucent circle is the tap target for onBack, not just the 18dp arrow.
        Box(
            modifier = Modifier.size(34.dp)
                .background(Color(0x22FFFFFF), CircleShape).clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", Modifier.size(18.dp), tint = Color.White) }
        Spacer(Modifier.width(10.dp))
        // The weight lets the title take the free space, which pushes the optional action to the
        // trailing edge.
        Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // With a null action the title simply runs to the end of the row.
        action?.invoke()
    }
}
