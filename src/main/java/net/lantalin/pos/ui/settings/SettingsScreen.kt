/*
 * Loads the shop's settings from PosRepository into local Compose state and lets the owner edit
 * them with chip toggles, text fields and a switch. When Simpan is pressed, every setting is
 * written back in one pass. Loading runs once in a LaunchedEffect, and the save button stays
 * disabled until it finishes, so the placeholder defaults are never written over stored values. A
 * separate dialog asks for the owner PIN, deletes every product through the repository, and
 * reports the deleted count in a snackbar. Card, Field and Chip are small private layout helpers,
 * and formatRate turns the stored tax rate into text for the rate field.
 */
package net.lantalin.pos.ui.settings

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/** Settings: tukar tampilan, mode resto, pajak, dan WA pemilik. */
@Composable
fun SettingsScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // Becomes true only after the LaunchedEffect below has copied every stored value in. It gates
    // the save button.
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState

    // These initial values appear only for the moment before loading completes. They are never
    // saved as-is, because save is unreachable until loaded is true.
    val taxEnabledState = remember { mutableStateOf(false) }
    var taxEnabled by taxEnabledState
    // The rate is kept as text so the field can hold partial input such as "11." while typing. It
    // is parsed to a number only inside save().
    val taxPercentState = remember { mutableStateOf("11") }
    var taxPercent by taxPercentState
    val taxTypeState = remember { mutableStateOf("inclusive") }
    var taxType by taxTypeState
    val displayModeState = remember { mutableStateOf("list") }
    var displayMode by displayModeState
    val restoState = remember { mutableStateOf(false) }
    var resto by restoState
    val ownerWaState = remember { mutableStateOf("") }
    var ownerWa by ownerWaState
    val autoWaState = remember { mutableStateOf(true) }
    var autoWa by autoWaState
    // Drives both the label and the enabled state of the delete button. It is reset to 0 after a
    // successful delete, which disables that button.
    val productCountState = remember { mutableStateOf(0) }
    var productCount by productCountState
    // The next four values belong to the delete dialog: whether it is visible, the typed PIN,
    // whether a delete is running, and the error text shown under the PIN field.
    val showClearState = remember { mutableStateOf(false) }
    var showClear by showClearState
    val clearPinState = remember { mutableStateOf("") }
    var clearPin by clearPinState
    val clearBusyState = remember { mutableStateOf(false) }
    var clearBusy by clearBusyState
    val clearErrState = remember { mutableStateOf<String?>(null) }
    var clearErr by clearErrState

    // The Unit key makes this run once when the screen enters composition. Recompositions caused
    // by the edits below never reload the stored values and wipe the user's changes.
    LaunchedEffect(Unit) {
        val tax = repo.taxConfig()
        taxEnabled = tax.enabled
        // A stored rate of 0 or less leaves the field at "11". Otherwise formatRate turns 11.0 into
        // "11" and 12.5 into "12.5".
        if (tax.percent > 0) taxPercent = formatRate(tax.percent)
        taxType = tax.type
        displayMode = repo.displayMode()
        resto = repo.isResto()
        productCount = repo.productCount()
        ownerWa = repo.ownerWa()
        autoWa = repo.autoWaOnClose()
        loaded = true
    }

    // Writes are not cancelled when the screen leaves composition; navigation happens after they finish.
    fun save() {
        scope.launch {
            withContext(NonCancellable) {
                SaveSettingsAction(repo, taxPercentState, taxEnabledState, taxTypeState, displayModeState, restoState, ownerWaState, autoWaState)()
            }
            onBack()
        }
    }

    Scaffold(
        containerColor = PosColor.bg,
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                // Tapping repeatedly before the first save finishes launches another identical
                // write sequence, and each one ends in onBack().
                Button(
                    onClick = settingsSaveAction(::save),
                    enabled = loaded,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)
                ) { Text("Simpan", fontWeight = FontWeight.Bold) }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Pengaturan", onBack)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = SettingsLazyColumnContent(
                    displayModeState, restoState, taxEnabledState, taxPercentState, taxTypeState, ownerWaState, autoWaState,
                    loadedState, clearPinState, clearErrState, showClearState, productCountState,
                ),
            )
        }
    }

    if (showClear) {
        // Tapping outside or pressing back does nothing while a delete is in flight, so the result
        // always lands in a visible dialog.
        AlertDialog(
            onDismissRequest = { if (!clearBusy) showClear = false },
            containerColor = Color.White,
            title = { Text("Konfirmasi Hapus Semua Produk") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Box(
                        Modifier.fillMaxWidth()
                            .background(Color(0xFFFEF2F2), RoundedCornerShape(10.dp))
                            .padding(12.dp)
                    ) {
                        // The message names the exact count when one is known and falls back to
                        // generic wording when productCount is 0.
                        Text(
                            "⚠️ ${if (productCount > 0) "$productCount produk" else "Semua produk"} beserta seluruh stok, harga per kelompok, dan varian akan DIHAPUS PERMANEN dan tidak bisa dikembalikan. Pastikan sudah backup bila perlu.",
                            color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold
                        )
                    }
                    Text("Masukkan PIN pemilik untuk melanjutkan:", color = PosColor.mutedInk, fontSize = 12.sp)
                    // Any edit to the PIN clears the error, which also removes the red error state
                    // from the field.
                    OutlinedTextField(
                        value = clearPin,
                        onValueChange = ClearPinInputHandler(clearPinState, clearErrState),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("PIN pemilik") },
                        isError = clearErr != null,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    clearErr?.let {
                        Text(it, color = PosColor.red, fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = ClearDataClick(scope, repo, snack, clearBusyState, clearErrState, clearPinState, productCountState, showClearState), enabled = clearPin.length >= 4 && !clearBusy) {
                    if (clearBusy) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = PosColor.red)
                    else ClearConfirmLabel(clearBusyState)()
                }
            },
            dismissButton = {
                TextButton(onClick = HideClearDialogAction(showClearState), enabled = !clearBusy) { Text("Batal") }
            },
        )
    }
}

/** Mode warung restoran: pilihan metode pesan saat checkout. */
@Composable
internal fun RestoItem(restoState: MutableState<Boolean>) {
    var resto by restoState
                // ── Mode warung restoran
                    Card("Mode Warung Restoran") {
                        Text("Tampilkan metode pesan (Dine In / Take Away / Deliver) saat checkout",
                            color = PosColor.mutedInk, fontSize = 11.sp)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Chip("Nonaktif", !resto) { resto = false }
                            Chip("Aktif", resto) { resto = true }
                        }
                    }
}

@Composable
internal fun TaxItem(taxEnabledState: MutableState<Boolean>, taxPercentState: MutableState<String>, taxTypeState: MutableState<String>) {
    var taxEnabled by taxEnabledState
    var taxPercent by taxPercentState
    var taxType by taxTypeState
                // ── Pajak
                    Card("Pajak / PPN") {
                        Text("Otomatis ditampilkan di invoice. Produk bisa dibebaskan dari atur per produk.",
                            color = PosColor.mutedInk, fontSize = 11.sp)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Chip("Nonaktif", !taxEnabled) { taxEnabled = false }
                            Chip("Aktif", taxEnabled) { taxEnabled = true }
                        }
                        // Hiding these inputs does not clear them. Their last values are still
                        // written by save().
                        if (taxEnabled) {
                            Field(taxPercent, { taxPercent = it }, "Tarif pajak (%)", KeyboardType.Decimal)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The chosen label maps to "inclusive" or "exclusive", the same
                                // strings the loaded taxType is compared against.
                                Chip("Termasuk harga", taxType == "inclusive") { taxType = "inclusive" }
                                Chip("Ditambahkan", taxType == "exclusive") { taxType = "exclusive" }
                            }
                        }
                    }
}

@Composable
internal fun OwnerWaItem(ownerWaState: MutableState<String>, autoWaState: MutableState<Boolean>) {
    var ownerWa by ownerWaState
    var autoWa by autoWaState
                // ── Notifikasi WA pemilik
                    Card("Notifikasi WA Pemilik") {
                        Text("Nomor WA pemilik untuk notifikasi tutup sesi. Format: 62...",
                            color = PosColor.mutedInk, fontSize = 11.sp)
                        // The number is stored exactly as typed. The "62..." hint in the text
                        // above is the only guidance on its format.
                        Field(ownerWa, { ownerWa = it }, "Nomor WA pemilik", KeyboardType.Phone)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "Otomatis lapor saat tutup sesi",
                                color = PosColor.ink,
                                fontSize = 12.sp,
                                modifier = Modifier.weight(1f)
                            )
                            Switch(
                                checked = autoWa,
                                onCheckedChange = { autoWa = it }
                            )
                        }
                    }
}

@Composable
internal fun Card(title: String, content: @Composable () -> Unit) {
    // Draws a white rounded panel with a bold title, then the given content, with 10 dp spacing
    // between children.
    Column(
        Modifier.fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(title, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
private fun Field(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    keyboard: KeyboardType = KeyboardType.Text
) {
    // A single-line outlined field whose keyboard type is chosen by the caller. It keeps no state
    // of its own: the value lives in the caller, and onChange writes it back.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

@Composable
private fun Chip(label: String, on: Boolean, onClick: () -> Unit) {
    // Only the colours show the selected state. The chip still fires onClick when it is already
    // on, which simply sets the same value again.
    Box(
        Modifier
            .background(if (on) PosColor.primary else PosColor.primarySoft, RoundedCornerShape(10.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 9.dp)
    ) {
        Text(
            label,
            color = if (on) Color.White else PosColor.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A value with no fractional part drops its ".0": 11.0 becomes "11", while 12.5 stays "12.5".
 * Values too large for a Long are clamped by toLong() when they have no fractional part.
 */
private fun formatRate(v: Double): String =
    if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
