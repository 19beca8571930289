/*
 * Lets the user choose a size scale and a bold flag for each block of the printed receipt, plus
 * how the footer code is shown, and saves the choices through the repository. PrintSettingsScreen
 * keeps one state per block and fills it once from repo.printStyle() and repo.storeProfile(). Each
 * StyleCard hands a modified copy of its TextStyle back through a callback that replaces that
 * state. ReceiptPreview reads the same states, so every edit redraws the sample receipt at once.
 * Saving packs all states into one PrintStyle and then shows a snackbar.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import net.lantalin.pos.data.print.ReceiptDoc
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Pengaturan format cetak: ukuran & ketebalan teks per blok struk.
 */
@Composable
fun PrintSettingsScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    // Gates the save button until loading finishes, so an early tap cannot store the starting
    // values below over the saved style.
    var loaded by remember { mutableStateOf(false) }

    // These are only starting values until the LaunchedEffect replaces them. The store name alone
    // starts at scale 2 and bold; the others use TextStyle's defaults.
    val pNameState = remember { mutableStateOf(ReceiptDoc.TextStyle(2, true)) }
    var pName by pNameState
    val pAddrState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pAddr by pAddrState
    val pPhoneState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pPhone by pPhoneState
    val pInfoState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pInfo by pInfoState
    val pItemState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pItem by pItemState
    val pTotalState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pTotal by pTotalState
    val pFooterState = remember { mutableStateOf(ReceiptDoc.TextStyle()) }
    var pFooter by pFooterState
    // Holds one of "qr", "barcode" or "none", as written by the footer code options.
    val pFooterCodeState = remember { mutableStateOf("qr") }
    var pFooterCode by pFooterCodeState

    // Data toko untuk preview struk.
    val prNameState = remember { mutableStateOf("NAMA TOKO") }
    var prName by prNameState
    // Sample text that stays in place whenever the matching store profile field is blank.
    val prAddrState = remember { mutableStateOf("Jl. Contoh No. 10, Kota") }
    var prAddr by prAddrState
    val prPhoneState = remember { mutableStateOf("0812-3456-7890") }
    var prPhone by prPhoneState
    val prFooterState = remember { mutableStateOf("Terima kasih") }
    var prFooter by prFooterState

    // The Unit key runs this once when the screen enters composition. loaded is set last, so the
    // save button turns on only after every state has been assigned.
    LaunchedEffect(Unit) {
        val s = repo.printStyle()
        pName = s.name; pAddr = s.address; pPhone = s.phone
        pInfo = s.info; pItem = s.product; pTotal = s.total; pFooter = s.footer
        val sp = repo.storeProfile()
        // Blank profile fields keep the sample text. For example, an empty phone still previews as
        // "Telp: 0812-3456-7890".
        if (sp.name.isNotBlank()) prName = sp.name
        if (sp.address.isNotBlank()) prAddr = sp.address
        if (sp.phone.isNotBlank()) prPhone = sp.phone
        if (sp.footer.isNotBlank()) prFooter = sp.footer
        // Unlike the fields above, this one is copied without a blank check.
        pFooterCode = sp.footerCode
        loaded = true
    }

    Scaffold(
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                Button(
                    onClick = PrintSettingsSaveAction(scope, repo, snack, pNameState, pAddrState, pPhoneState, pInfoState, pItemState, pTotalState, pFooterState, pFooterCodeState),
                    enabled = loaded,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                ) { Text("Simpan", fontWeight = FontWeight.Bold) }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = PosColor.bg,
    ) { p ->
        Column(Modifier.fillMaxSize().padding(p)) {
            AppHeader("Pengaturan Cetak", onBack)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = PrintSettingsItems(
                    prNameState, prAddrState, prPhoneState, prFooterState, pNameState, pAddrState, pPhoneState, pInfoState, pItemState, pTotalState, pFooterState, pFooterCodeState,
                ),
            )
        }
    }
}

/** Baris terakhir daftar pengaturan cetak (ruang di atas tombol Simpan). */
internal object PrintSettingsScreenLambdas {
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }
}

/** Pilihan ukuran + ketebalan untuk satu blok teks. */
@Composable
internal fun StyleCard(label: String, value: ReceiptDoc.TextStyle, onChange: (ReceiptDoc.TextStyle) -> Unit) {
    // CardBox stacks the label, the size row and the bold row with 10dp gaps.
    CardBox(label) {
        Text(
            "Ukuran huruf",
            color = PosColor.mutedInk,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only scales 1 to 3 can be picked here, and copy keeps the bold flag unchanged. A
            // stored scale outside 1..3 leaves no size chip highlighted.
            SizeChip("Normal", value.scale == 1, SetStyleSize1(onChange, value))
            SizeChip("Besar", value.scale == 2, SetStyleSize2(onChange, value))
            SizeChip("Ekstra", value.scale == 3, SetStyleSize3(onChange, value))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Tebal (bold)",
                color = PosColor.ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            Switch(
                checked = value.bold,
                onCheckedChange = SetStyleBold(onChange, value),
                colors = SwitchDefaults.colors(checkedTrackColor = PosColor.primary),
            )
        }
    }
}

@Composable
private fun SizeChip(label: String, on: Boolean, onClick: () -> Unit) {
    // A selected chip is filled with the primary color and shows white text. An unselected chip
    // uses the soft tint with primary-colored text.
    Box(
        modifier = Modifier
            .background(if (on) PosColor.primary else PosColor.primarySoft, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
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
 * Pratinjau struk on-screen: data toko + contoh transaksi, dirender per blok
 * dengan ukuran/ketebalan yang dipilih.
 */
@Composable
internal fun ReceiptPreview(
    storeName: String,
    storeAddr: String,
    storePhone: String,
    storeFooter: String,
    name: ReceiptDoc.TextStyle,
    addr: ReceiptDoc.TextStyle,
    phone: ReceiptDoc.TextStyle,
    info: ReceiptDoc.TextStyle,
    item: ReceiptDoc.TextStyle,
    total: ReceiptDoc.TextStyle,
    footer: ReceiptDoc.TextStyle,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Caps the mock receipt at 300dp wide on an off-white background. The outer column centers
        // it when the card is wider.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .fillMaxWidth()
                .background(Color(0xFFFBFBF7), RoundedCornerShape(8.dp))
                .padding(12.dp),
        ) {
            // Only the header lines and the footer are centered. The info, item and total lines
            // start at the left edge.
            PreviewText(storeName, name, center = true)
            PreviewText(storeAddr, addr, center = true)
            PreviewText("Telp: $storePhone", phone, center = true)
            DashDivider()
            // The transaction lines are fixed sample data, and all of them use the info style.
            PreviewText("No   : INV-00123", info)
            PreviewText("Tgl  : 20/11/2026 10:15", info)
            PreviewText("Plgn : Umum", info)
            DashDivider()
            PreviewText("INDOMIE AYAM BAWANG", item)
            // Lines with an amount use PreviewTwo so the number sits at the right edge. The
            // leading spaces indent the quantity line under the product name.
            PreviewTwo("  1 DUS x 115.000", "115.000", item)
            PreviewText("BEAR BRAND", item)
            PreviewTwo("  5 PCS x 11.000", "55.000", item)
            DashDivider()
            // GRAND TOTAL is always bold, whatever the switch says, while its size still follows
            // the total style. Bayar and Kembali follow the style as chosen.
            PreviewTwo("GRAND TOTAL", "170.000", total.copy(bold = true))
            PreviewTwo("Bayar", "200.000", total)
            PreviewTwo("Kembali", "30.000", total)
            DashDivider()
            PreviewText(storeFooter, footer, center = true)
        }
    }
}

@Composable
private fun DashDivider() {
    // Garis putus-putus sebagai pemisah blok struk.
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(9.dp)
            .padding(vertical = 4.dp),
        onDraw = DashDividerDrawLine,
    )
}

@Composable
private fun PreviewText(text: String, style: ReceiptDoc.TextStyle, center: Boolean = false) {
    // Size is 10sp times the scale, so scale 1 gives 10sp, 2 gives 20sp and 3 gives 30sp.
    // Monospace keeps the colon columns in the info lines aligned.
    Text(
        text,
        modifier = Modifier.fillMaxWidth(),
        color = PosColor.ink,
        fontSize = (10 * style.scale).sp,
        fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
        fontFamily = FontFamily.Monospace,
        textAlign = if (center) TextAlign.Center else TextAlign.Start,
    )
}

@Composable
private fun PreviewTwo(left: String, right: String, style: ReceiptDoc.TextStyle) {
    // SpaceBetween pushes the right text to the far edge, and PreviewText's 10sp × scale rule
    // applies to both texts.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(
            left,
            color = PosColor.ink,
            fontSize = (10 * style.scale).sp,
            fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
        )
        Text(
            right,
            color = PosColor.ink,
            fontSize = (10 * style.scale).sp,
            fontWeight = if (style.bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
        )
    }
}

@Composable
internal fun CardBox(title: String, content: @Composable () -> Unit) {
    // Every settings card shares this white rounded container, with the title first and then the
    // caller's content. Children of content become direct items of this column.
    Column(
        modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            title,
            color = PosColor.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        content()
    }
}

@Composable
internal fun OptionChip(label: String, on: Boolean, onClick: () -> Unit) {
    // Full width makes the options stack as one row each inside the CardBox column. Unlike
    // SizeChip, they never sit side by side.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (on) PosColor.primary else PosColor.primarySoft,
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 11.dp),
    ) {
        Text(
            label,
            color = if (on) Color.White else PosColor.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
