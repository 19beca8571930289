/*
 * Shows and edits the Bluetooth receipt-printer settings: the active printer, the paper width and
 * a test print. On first composition the saved MAC, name and width are read from PosRepository,
 * then the paired-device list is loaded. Choosing a printer or a width writes back through
 * repo.savePrinter, which always stores MAC, name and width together. Bluetooth access goes
 * through BluetoothPrinter, which checks permission, lists paired devices and sends bytes; a
 * missing permission is requested with an activity-result launcher whose callback reloads the
 * list.
 */
package net.lantalin.pos.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.lantalin.pos.data.print.BluetoothPrinter
import net.lantalin.pos.data.print.EscPos
import net.lantalin.pos.data.print.PairedPrinter
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Pengaturan printer thermal Bluetooth (ESC/POS, kertas default 58 mm).
 * Memuat printer yang sudah dipasangkan (paired), memilih printer, mengatur lebar kertas, dan tes cetak.
 */
@Composable
fun PrinterScreen(repo: PosRepository, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }

    // A null MAC means no printer is chosen. It controls the active-printer card, the selected-row
    // border and the first guard in testPrint.
    var currentMac by remember { mutableStateOf<String?>(null) }
    var currentName by remember { mutableStateOf("") }
    // Starts at 58 and is replaced by the saved width once the LaunchedEffect runs; the UI offers
    // only 58 and 80.
    var paper by remember { mutableStateOf(58) }
    // Stays empty until loadPaired runs, and is set back to empty whenever permission is missing.
    var paired by remember { mutableStateOf(listOf<PairedPrinter>()) }

    // Snackbar diluncurkan di coroutine tersendiri agar pemanggil tidak menunggu sampai ditutup
    fun toast(m: String) = scope.launch { snack.showSnackbar(m) }

    fun loadPaired() {
        // Checks permission itself without asking for it, so the startup call shows an empty list
        // instead of opening a prompt.
        paired = if (BluetoothPrinter.hasPermission(context)) BluetoothPrinter.pairedPrinters(context)
        else emptyList()
    }

    // The callback reloads the list only if every requested permission was granted; a single
    // denial shows a message and leaves the list as it was.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { res -> if (res.values.all { it }) loadPaired() else toast("Izin Bluetooth diperlukan") }

    // Used by the reload button. It loads straight away when permission is already held, otherwise
    // it opens the prompt and leaves the loading to the launcher callback.
    fun requestOrLoad() {
        if (BluetoothPrinter.hasPermission(context)) loadPaired()
        else permLauncher.launch(BluetoothPrinter.requiredPermissions())
    }

    // The save runs before the state changes, so the card and row border update only after the
    // suspend call returns. The current paper width is stored with the printer.
    fun choose(p: PairedPrinter) = scope.launch {
        repo.savePrinter(p.mac, p.name, paper)
        currentMac = p.mac
        currentName = p.name
        toast("Printer dipilih: ${p.name}")
    }

    // The width changes on screen at once but is saved only when a printer is chosen. A width
    // picked earlier is still stored later, because choose passes paper along.
    fun savePaper(mm: Int) = scope.launch {
        paper = mm
        currentMac?.let { m -> repo.savePrinter(m, currentName, mm) }
    }

    // The checks run in order: printer chosen, permission held, Bluetooth on. If permission is
    // missing this opens the prompt and stops; after permission is granted only the list reloads,
    // so the user must press the button again.
    fun testPrint() = scope.launch {
        val mac = currentMac ?: run { toast("Pilih printer dulu"); return@launch }
        if (!BluetoothPrinter.hasPermission(context)) { permLauncher.launch(BluetoothPrinter.requiredPermissions()); return@launch }
        if (!BluetoothPrinter.isEnabled(context)) { toast("Nyalakan Bluetooth dulu"); return@launch }
        // A blank store name falls back to the fixed title so the header line is never empty.
        val store = repo.storeProfile()
        // The builder calls are chained: the header is centred, bold and double size, then size
        // and bold are switched off before the body lines. feed(3) advances the paper three lines.
        val bytes = EscPos().init()
            .alignCenter().bold(true).size(true).line(store.name.ifBlank { "LantaLin" })
            .size(false).bold(false)
            .line("TES CETAK PRINTER").line(Fmt.now())
            .line("Lebar kertas: $paper mm")
            .feed(3).bytes()
        // Any exception from sending shows its message, or a fixed text when the message is null.
        try {
            BluetoothPrinter.send(context, mac, bytes)
            toast("Tes cetak terkirim")
        } catch (e: Exception) { toast(e.message ?: "Gagal mencetak") }
    }

    // The key Unit makes this run once per time the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        currentMac = repo.printerMac()
        currentName = repo.printerName()
        paper = repo.printerPaper()
        loadPaired()
    }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Kelola Printer", onBack)
            LazyColumn(
                modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Text(
                        "Printer: sambungkan printer thermal Epson TM-T82 (Bluetooth) di pengaturan Android, " +
                            "lalu pilih di bawah dan lakukan tes cetak. Kertas default 58 mm.",
                        color = PosColor.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
                    )
                }
                item {
                    Card {
                        Text("Printer aktif", fontWeight = FontWeight.ExtraBold, color = PosColor.ink)
                        if (currentMac != null) {
                            // Shows the saved name, which can be empty if the repository has none,
                            // with the MAC below it.
                            Text(currentName, fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = PosColor.ink)
                            Text(currentMac ?: "", fontSize = 11.sp, color = PosColor.muted)
                        } else Text("Belum ada printer dipilih", color = PosColor.muted, fontSize = 13.sp)
                    }
                }
                item {
                    Card {
                        Text("Lebar kertas (mm)", fontWeight = FontWeight.ExtraBold, color = PosColor.ink)
                        Spacer(Modifier.height(6.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A chip is highlighted when its value equals paper. For example, a
                            // saved width of 80 fills the 80 mm chip with the accent colour and
                            // leaves the 58 mm chip outlined.
                            listOf(58, 80).forEach { mm ->
                                val on = paper == mm
                                Box(
                                    Modifier.clip(RoundedCornerShape(8.dp))
                                        .background(if (on) PosColor.accent else PosColor.card)
                                        .border(1.dp, if (on) PosColor.accent else PosColor.line, RoundedCornerShape(8.dp))
                                        .clickable { savePaper(mm) }
                                        .padding(horizontal = 18.dp, vertical = 10.dp)
                                ) { Text("$mm mm", color = if (on) Color.White else PosColor.ink, fontWeight = FontWeight.Bold) }
                            }
                        }
                    }
                }
                item {
                    Button(
                        onClick = { testPrint() },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.accent)
                    ) { Text("Tes Cetak", fontWeight = FontWeight.ExtraBold, fontSize = 16.sp, color = Color.White) }
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Printer yang sudah dipasangkan (paired)", color = PosColor.ink, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                        TextButton(onClick = { requestOrLoad() }) { Text("Muat ulang") }
                    }
                }
                // The hint is shown only while the list is empty; items() below then adds no rows.
                if (paired.isEmpty()) {
                    item { Text("Belum ada printer dipasangkan. Aktifkan Bluetooth, nyalakan printer, " +
                        "pasangkan lewat pengaturan Bluetooth Android, lalu tekan Muat ulang.",
                        color = PosColor.muted, fontSize = 13.sp) }
                }
                // Rows are keyed by MAC, so MACs must be unique in the list. The key also lets
                // rows keep their identity after a reload.
                items(paired, key = { it.mac }) { p ->
                    val sel = p.mac == currentMac
                    // The selected printer gets a thicker border in the second accent colour.
                    // Tapping any row, even the selected one, saves it again.
                    Box(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                            .background(PosColor.card)
                            .border(if (sel) 2.dp else 1.dp, if (sel) PosColor.accent2 else PosColor.line, RoundedCornerShape(12.dp))
                            .clickable { choose(p) }
                            .padding(12.dp)
                    ) {
                        Column {
                            Text(p.name, fontWeight = FontWeight.Bold, color = PosColor.ink)
                            Text(p.mac, fontSize = 11.sp, color = PosColor.muted)
                        }
                    }
                }
            }
        }
    }
}
