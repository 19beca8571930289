/*
 * Cetak label barcode: cari SKU, centang yang akan dicetak dan atur jumlah salinannya, pilih
 * ukuran label serta baris nama/harga, lalu kirim ke printer Bluetooth yang tersimpan. The state
 * lives in BarcodeViewModel; printing builds the document with BarcodeDoc from the view model's
 * labels and config and sends it through BluetoothPrinter, after the same checks as the printer
 * settings screen (printer chosen, permission, Bluetooth on).
 */
package net.lantalin.pos.ui.barcode

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import net.lantalin.pos.data.print.BarcodeDoc
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.PairedPrinter
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.QtyStepper
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Selection, label scale, the name and price flags and the printer name all come from
 * BarcodeViewModel flows. Only the search text and the list of paired printers are kept in
 * remember state here, so they are not part of the view model's state.
 */
@Composable
fun CetakBarcodeScreen(repo: PosRepository, onBack: () -> Unit) {
    // The factory hands repo to the view model. Later recompositions get the same instance back
    // from the ViewModel store instead of building a new one.
    val vm: BarcodeViewModel = viewModel(factory = BarcodeViewModel.Factory(repo))
    val rows by vm.rows.collectAsState()
    // selection maps a SKU to its copy count. A row counts as checked exactly when its SKU has an
    // entry, so the map's size is the number of products picked and its values are the copies.
    val selection by vm.selection.collectAsState()
    val scale by vm.scale.collectAsState()
    val showName by vm.showName.collectAsState()
    val showPrice by vm.showPrice.collectAsState()
    val printerName by vm.printerName.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    var query by remember { mutableStateOf("") }
    // paired also drives the printer dropdown. Null keeps the menu closed, while any list, even an
    // empty one, opens it.
    var paired by remember { mutableStateOf<List<PairedPrinter>?>(null) }
    // Each message is shown from its own coroutine because showSnackbar suspends, so callers
    // outside a coroutine can use this too.
    fun toast(msg: String) { scope.launch { snack.showSnackbar(msg) } }

    // Setelah izin diberikan hanya daftar printer yang dimuat; tombol ditekan lagi oleh pengguna.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The list is loaded only when every required permission is now granted. A refusal leaves
        // paired null, so no menu appears.
        if (BluetoothPrinter.hasPermission(context)) paired = BluetoothPrinter.pairedPrinters(context)
    }

    // With permission in hand, the bonded devices load at once and the menu opens. Otherwise the
    // system prompt is shown, and the launcher callback above loads the list afterwards.
    fun choosePrinter() {
        if (BluetoothPrinter.hasPermission(context)) paired = BluetoothPrinter.pairedPrinters(context)
        else permLauncher.launch(BluetoothPrinter.requiredPermissions())
    }

    // The checks run in order: labels chosen, printer saved, permission, then adapter on. The
    // first one that fails stops the print with its message. A missing permission opens the system
    // prompt instead of a message, and the user has to tap print again afterwards.
    fun printLabels() = scope.launch {
        val labels = vm.buildLabels()
        if (labels.isEmpty()) { toast("Pilih produk dulu"); return@launch }
        val mac = vm.printerMac() ?: run { toast("Pilih printer dulu"); return@launch }
        if (!BluetoothPrinter.hasPermission(context)) { permLauncher.launch(BluetoothPrinter.requiredPermissions()); return@launch }
        if (!BluetoothPrinter.isEnabled(context)) { toast("Nyalakan Bluetooth dulu"); return@launch }
        try {
            // send throws IOException with a user-readable message when Bluetooth is off or the
            // connection fails, and the catch below shows that message as it is.
            BluetoothPrinter.send(context, mac, BarcodeDoc.build(labels, vm.config()))
            // The count is the sum of copies over the built labels. For example, two products at 3
            // and 2 copies give "5 label dikirim ke printer".
            toast("${labels.sumOf { it.copies }} label dikirim ke printer")
        } catch (e: Exception) { toast(e.message ?: "Gagal mencetak") }
    }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Cetak Barcode", onBack)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(printerName?.let { "Printer: $it" } ?: "Printer belum dipilih", Modifier.weight(1f), color = PosColor.ink, fontSize = 13.sp)
                    Box {
                        Text("Pilih Printer", Modifier.clickable(onClick = ::choosePrinter).padding(6.dp), color = PosColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        // Dismissing the menu, or picking any entry, resets paired to null, which
                        // closes it.
                        DropdownMenu(paired != null, { paired = null }) {
                            // Inside the open menu paired is never null, so this entry appears
                            // only for an empty bonded-device list.
                            if (paired.isNullOrEmpty()) DropdownMenuItem({ Text("Tidak ada printer ter-pairing") }, { paired = null })
                            paired.orEmpty().forEach { p ->
                                DropdownMenuItem({ Text(p.name) }, {
                                    paired = null
                                    // The new mac and name are saved together with the paper
                                    // setting already stored in the repository.
                                    scope.launch { vm.savePrinter(p.mac, p.name, repo.printerPaper()) }
                                })
                            }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // There is one chip per BarcodeScale entry, and only the chip equal to the
                    // current scale shows as selected.
                    BarcodeScale.entries.forEach { s -> FilterChip(scale == s, { vm.setScale(s) }, { Text(s.label) }) }
                    FilterChip(showName, vm::toggleName, { Text("Nama") })
                    FilterChip(showPrice, vm::togglePrice, { Text("Harga") })
                }
                // Each keystroke updates the local text and starts a view-model search. The rows
                // shown below come back through vm.rows.
                OutlinedTextField(
                    query, { query = it; vm.search(it) }, Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = { Text("Cari nama, SKU, barcode...", color = PosColor.muted, fontSize = 13.sp) },
                    shape = RoundedCornerShape(12.dp),
                )
            }
            LazyColumn(
                Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // SKU is the item key, so SKUs must be unique within rows, because LazyColumn
                // rejects duplicate keys. It is also the key into selection.
                items(rows, key = { it.sku }) { r ->
                    val copies = selection[r.sku]
                    // A tap anywhere on the row toggles the SKU, the same as the checkbox does.
                    Row(
                        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).clickable { vm.toggle(r.sku) }.padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(copies != null, { vm.toggle(r.sku) })
                        Column(Modifier.weight(1f)) {
                            Text(r.name, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text("${r.sku} · ${r.unit} · ${Fmt.rupiah(r.price)}", color = PosColor.muted, fontSize = 11.sp)
                        }
                        // The stepper appears only for checked rows and passes copies plus or
                        // minus one unchanged. For example, minus at 1 sends 0, and how 0 or a
                        // negative count is handled is up to setCopies.
                        if (copies != null) QtyStepper(copies.toDouble(), { vm.setCopies(r.sku, copies + 1) }, { vm.setCopies(r.sku, copies - 1) })
                    }
                }
            }
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The clear button is shown only while at least one SKU is selected.
                if (selection.isNotEmpty()) Button(vm::clearSelection, Modifier.height(48.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primarySoft)) { Text("Bersihkan", color = PosColor.primary) }
                Button({ printLabels() }, Modifier.weight(1f).height(48.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)) {
                    // The total is the sum of copies over all selected SKUs. For example, a
                    // selection of {A: 3, B: 2} reads "Cetak 5 Label", and an empty selection
                    // reads "Cetak 0 Label".
                    Text("Cetak ${selection.values.sum()} Label", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
