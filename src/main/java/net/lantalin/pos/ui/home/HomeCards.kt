/*
 * The cards of the Beranda tab, in the order BerandaTabContent stacks them: header, shift card
 * (opening cash prompt), sync status (client only), onboarding steps, licence status, dashboard
 * shortcut, metrics, quick actions and recent transactions. Menu taps go through small action
 * objects that wrap onMenu with a fixed target.
 */
package net.lantalin.pos.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.license.LicenseManager
import net.lantalin.pos.license.LicenseState
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.ui.app.LogoMark
import net.lantalin.pos.ui.common.MoneyTransformation
import net.lantalin.pos.ui.theme.PosColor

/**
 * Builds the cards of the Beranda tab: a rounded white HomeCard is the base of each, and small
 * helpers (CardTitle, CardNote, IconBubble, Metric) keep sizes and colours uniform. Every card
 * reads a HomeState snapshot or a flow and reports taps outward; none of them changes data itself.
 * Menu taps travel through onMenu, and the three action classes each fix one MenuTarget so that a
 * card can take a plain no-argument click. ShiftCard keeps its own remembered dialog state, and
 * only a confirmed opening cash amount reaches onToggleShift.
 */
internal class ShiftCardMenuAction(private val onMenu: (MenuTarget) -> Unit) : () -> Unit {
    override fun invoke() = onMenu(MenuTarget.CloseRegister)
}

/**
 * Fixes the target to MultiKasir, so SyncStatusCard can take a plain click that opens the Multi
 * Kasir screen.
 */
internal class SyncStatusMenuAction(private val onMenu: (MenuTarget) -> Unit) : () -> Unit {
    override fun invoke() = onMenu(MenuTarget.MultiKasir)
}

/**
 * Fixes the target to License, for the tap on LicenseStatusCard.
 */
internal class LicenseStatusMenuAction(private val onMenu: (MenuTarget) -> Unit) : () -> Unit {
    override fun invoke() = onMenu(MenuTarget.License)
}

/** Kartu putih membulat, dasar semua kartu Beranda. */
@Composable
private fun HomeCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The clickable modifier is added only when onClick is non-null, so cards without an action
    // show no ripple. Because it sits after background and before padding, the touch area and
    // ripple cover the whole rounded card, padding included.
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

@Composable
private fun CardTitle(text: String) = Text(text, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)

@Composable
private fun CardNote(text: String, color: Color = PosColor.muted) = Text(text, color = color, fontSize = 12.sp)

@Composable
internal fun IconBubble(icon: ImageVector) {
    // A 32dp soft circle with an 18dp icon, shared by the dashboard shortcut, quick actions and
    // menu rows so they line up.
    Box(Modifier.size(32.dp).background(PosColor.primarySoft, CircleShape), contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(18.dp), tint = PosColor.primary)
    }
}

@Composable
internal fun BerandaHeader(storeName: String?, userName: String?, isOwner: Boolean, onMenu: (MenuTarget) -> Unit, onLogout: () -> Unit) {
    // The status-bar inset is applied after the navy background, so the colour runs under the
    // status bar while the logo and text start below it.
    Row(
        Modifier.fillMaxWidth().background(PosColor.navy).windowInsetsPadding(WindowInsets.statusBars).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LogoMark(36)
        Spacer(Modifier.width(12.dp))
        // The owner opens the store profile from the store name.
        Column(Modifier.weight(1f).clickable(enabled = isOwner) { onMenu(MenuTarget.StoreProfile) }) {
            // Null and blank names both fall back to "Toko Saya"; orEmpty turns null into ""
            // before ifBlank checks it.
            Text(storeName.orEmpty().ifBlank { "Toko Saya" }, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // A null user name leaves a gap rather than text "null", e.g. "Halo,  · Kasir".
            Text("Halo, ${userName.orEmpty()} · ${if (isOwner) "Owner" else "Kasir"}", color = Color(0xCCFFFFFF), fontSize = 12.sp)
        }
        IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, "Keluar", tint = Color.White) }
    }
}

/** Status shift kasir; "Buka Shift" meminta modal awal (uang di laci) lebih dulu. */
@Composable
internal fun ShiftCard(state: HomeState, isOwner: Boolean, onToggleShift: (Long) -> Unit, onMenu: () -> Unit) {
    // askOpen and cashText are remembered only while this card stays in the composition. cashText
    // holds the raw typed digits, and MoneyTransformation formats them only for display.
    val askOpen = remember { mutableStateOf(false) }
    val cashText = remember { mutableStateOf("") }
    val shift = state.shift
    HomeCard {
        CardTitle(if (shift != null) "Shift Terbuka" else "Shift Belum Dibuka")
        if (shift != null) CardNote("Sejak ${Fmt.human(shift.openedAt)} · Modal ${Fmt.rupiah(shift.openingCash)}")
        else CardNote("Buka shift sebelum berjualan agar rekap kasir akurat.")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // With a shift open, the button closes it at once and passes 0L, because closing needs
            // no cash amount. Without one, it only opens the dialog, so an opening always goes
            // through the cash prompt.
            Button(
                onClick = { if (shift != null) onToggleShift(0L) else askOpen.value = true },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = if (shift != null) PosColor.red else PosColor.primary),
            ) { Text(if (shift != null) "Tutup Shift" else "☀ Buka Shift", fontWeight = FontWeight.Bold) }
            // The same onMenu opens the register recap for both roles; only the label changes with
            // isOwner.
            TextButton(onClick = onMenu) { Text(if (isOwner) "Rekap Tutup Kasir" else "Tutup Kasir", color = PosColor.primary) }
        }
    }
    // The dialog is composed beside the card, not inside it, so it does not become part of the
    // card's column.
    if (askOpen.value) {
        AlertDialog(
            onDismissRequest = ShiftCardDismiss(askOpen),
            confirmButton = { TextButton(onClick = ShiftCardConfirm(onToggleShift, askOpen, cashText)) { Text("Buka") } },
            dismissButton = { TextButton(onClick = ShiftCardDismiss(askOpen)) { Text("Batal") } },
            title = { Text("Buka Shift") },
            text = {
                OutlinedTextField(
                    value = cashText.value,
                    onValueChange = ShiftCardCashChange(cashText),
                    label = { Text("Modal awal (uang di laci)") },
                    visualTransformation = MoneyTransformation,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            },
        )
    }
}

/** Khusus perangkat klien: status sambungan ke server Multi Kasir. */
@Composable
internal fun SyncStatusCard(onClick: () -> Unit) {
    // Collecting SyncHub.link as state redraws the card on every change to the connection, error
    // or pending count.
    val link by SyncHub.link.collectAsState()
    HomeCard(onClick) {
        CardTitle("Multi Kasir")
        if (link.connected) CardNote("Tersambung ke server", PosColor.green)
        else CardNote("Tidak tersambung${link.error?.let { ": $it" } ?: ""}", PosColor.red)
        // The pending line shows only for positive counts, e.g. pending 3 shows "3 data menunggu
        // dikirim".
        if (link.pending > 0) CardNote("${link.pending} data menunggu dikirim")
    }
}

@Composable
internal fun OnboardingCard(state: HomeState, onMenu: (MenuTarget) -> Unit) {
    // The list order is the order shown, and each step's done flag comes straight from HomeState.
    val steps = listOf(
        OnboardStep("Tambah produk", "Masukkan produk pertama Anda", state.hasProduct, MenuTarget.AddProduct),
        OnboardStep("Atur printer", "Sambungkan printer struk Bluetooth", state.printerSet, MenuTarget.Printer),
        OnboardStep("Lengkapi profil toko", "Alamat toko tampil di struk", state.profileSet, MenuTarget.StoreProfile),
        OnboardStep("Transaksi pertama", "Coba jual dari layar kasir", state.hasSale, MenuTarget.Pos),
    )
    // Sudah lengkap semua: kartu tidak perlu tampil.
    if (steps.all { it.done }) return
    HomeCard {
        // The heading counts finished steps against all four, e.g. product and printer done gives
        // "Mulai Pakai (2/4)".
        CardTitle("Mulai Pakai (${steps.count { it.done }}/${steps.size})")
        steps.forEach { step ->
            Row(Modifier.fillMaxWidth().clickable(enabled = !step.done) { onMenu(step.target) }.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (step.done) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null,
                    Modifier.size(20.dp), tint = if (step.done) PosColor.green else PosColor.muted,
                )
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(step.label, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    CardNote(step.desc)
                }
            }
        }
    }
}

@Composable
internal fun LicenseStatusCard(state: HomeState, onClick: () -> Unit) {
    HomeCard(onClick) {
        val lic = state.license
        // Only LicenseState.Full shows the serial; every other state falls into the free branch
        // with its usage counters.
        if (lic is LicenseState.Full) {
            CardTitle("Versi Full")
            CardNote("Serial ${lic.serial}", PosColor.green)
        } else {
            CardTitle("Versi Gratis")
            // Shows current usage against the LicenseManager limits, e.g. "Produk
            // 12/FREE_MAX_PRODUCTS", so the user can see how close they are to the cap.
            CardNote("Produk ${state.productCount}/${LicenseManager.FREE_MAX_PRODUCTS} · Transaksi hari ini ${state.todayTx}/${LicenseManager.FREE_MAX_TX_PER_DAY}")
        }
    }
}

@Composable
internal fun DashboardShortcut(onClick: () -> Unit) {
    HomeCard(onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBubble(Icons.Filled.Dashboard)
            Spacer(Modifier.width(12.dp))
            Column {
                CardTitle("Dashboard")
                CardNote("Ringkasan penjualan & keuangan")
            }
        }
    }
}

@Composable
internal fun MetricsRow(state: HomeState) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // While a shift is open, salesTotal is labelled as the shift's revenue, otherwise as
        // today's. The number is whatever HomeState supplies; this label does not choose the
        // period.
        Metric(if (state.shiftOpen) "Omzet Shift" else "Omzet Hari Ini", Fmt.rupiah(state.salesTotal), Modifier.weight(1f))
        Metric("Transaksi", state.txCount.toString(), Modifier.weight(1f))
        Metric("Produk", state.productCount.toString(), Modifier.weight(1f))
    }
}

@Composable
private fun Metric(label: String, value: String, modifier: Modifier) {
    // The caller passes a weight modifier, so the three metrics split the row into equal widths.
    Column(modifier.background(Color.White, RoundedCornerShape(14.dp)).padding(12.dp)) {
        Text(label, color = PosColor.muted, fontSize = 11.sp)
        Text(value, color = PosColor.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun QuickActions(onMenu: (MenuTarget) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each quick action gets an equal share of the row, and MenuListItemAction hands that
        // item's target to onMenu when tapped.
        HomeMenu.quickActions.forEach { item ->
            Column(
                Modifier.weight(1f).background(Color.White, RoundedCornerShape(14.dp))
                    .clickable(onClick = MenuListItemAction(onMenu, item)).padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                IconBubble(item.icon)
                Text(item.label, color = PosColor.ink, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
internal fun RecentCard(recent: List<OrderEntity>) {
    HomeCard {
        CardTitle("Transaksi Terakhir")
        // With an empty list only the note shows; the forEach below then draws nothing.
        if (recent.isEmpty()) CardNote("Belum ada transaksi.")
        recent.forEach { o ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(o.invoiceNo, color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    CardNote("${o.customerName} · ${Fmt.human(o.createdAt)}")
                }
                // The total sits on the right, with the left column weighted to take the remaining
                // width, so long invoice numbers or names cannot push it off screen.
                Text(Fmt.rupiah(o.grandTotal), color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
