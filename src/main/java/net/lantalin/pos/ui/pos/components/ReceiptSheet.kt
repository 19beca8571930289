/*
 * Shows a saved sale as an on-screen receipt that can be printed, shared to WhatsApp or closed to
 * start a new sale. ReceiptSheet lays out three stacked areas: a success bar, a scrolling white
 * receipt built from OrderEntity, its item rows and payment rows, and a fixed button footer. The
 * receipt is drawn with the private row helpers CenterLine, StrukKV, StrukRow and Dashed. The
 * showShare flag is shared by the W key, the Kirim WA button and ShareWaDialog. The dialog reports
 * a typed number back through onShare; printing and starting a new sale go straight to the
 * caller's callbacks.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import net.lantalin.pos.data.db.OrderEntity
import net.lantalin.pos.data.db.OrderItemEntity
import net.lantalin.pos.data.db.OrderPaymentEntity
import net.lantalin.pos.data.db.isBonus
import net.lantalin.pos.data.db.isTebus
import net.lantalin.pos.data.print.QrGen
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/**
 * Struk tersimpan: bar hijau sukses di atas, card putih monospace berisi struk,
 * QR/barcode no nota di kaki, lalu tombol Cetak, Kirim WA dan Transaksi Baru.
 * Keyboard: Enter/Esc = Transaksi Baru, P = Cetak, W = Kirim WA.
 */
@Composable
fun ReceiptSheet(
    order: OrderEntity,
    items: List<OrderItemEntity>,
    payments: List<OrderPaymentEntity> = emptyList(),
    storeName: String,
    storeAddress: String,
    storePhone: String,
    storeFooter: String,
    footerCode: String = "qr",
    customerPhone: String?,
    onPrint: () -> Unit,
    onShare: (phone: String) -> Unit,
    onNewSale: () -> Unit,
) {
    // Controls whether the WhatsApp dialog is open. The key handler also reads it, so shortcuts
    // are switched off while the dialog is showing.
    var showShare by remember { mutableStateOf(false) }

    // The dialog only exists while the flag is true, so its text field starts again from the
    // prefill each time it opens.
    if (showShare) {
        // A customer phone that is null, empty or only spaces falls back to the literal "+62"
        // prefix, so the field never opens empty.
        val prefill = customerPhone?.takeIf { it.isNotBlank() } ?: "+62"
        // The dialog is closed before onShare runs, so it is already gone whatever the caller does
        // next.
        ShareWaDialog(
            prefill = prefill,
            onDismiss = { showShare = false },
            onSend = { num ->
                showShare = false
                onShare(num)
            },
        )
    }

    // Focus is what lets the column's key handler receive key presses without the user tapping
    // first.
    val requester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the sheet first appears, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        // The short wait gives the focusable column time to be laid out and attached before focus
        // is requested.
        delay(150)
        // requestFocus can throw if the requester is not attached yet. The failure is swallowed,
        // and shortcuts then stay inactive until the column gets focus some other way.
        runCatching { requester.requestFocus() }
    }

    // This root column holds the focus and the shortcuts. Only its middle part scrolls, so the
    // success bar and the buttons stay in view.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(PosColor.bg)
                .focusRequester(requester)
                .focusable()
                .onPreviewKeyEvent { ev ->
                    if (ev.type != KeyEventType.KeyDown || showShare) return@onPreviewKeyEvent false
                    // Only key-down events are handled, so each press fires once. Returning true
                    // consumes the key; every other key returns false and passes on.
                    when (ev.key) {
                        // Enter, numpad Enter and Escape all close the receipt the same way as the
                        // Transaksi Baru button.
                        Key.Enter, Key.NumPadEnter, Key.Escape -> {
                            onNewSale(); true
                        }

                        // P has the same effect as the Cetak Struk button.
                        Key.P -> {
                            onPrint(); true
                        }

                        // W only opens the dialog. Sharing happens later, when the dialog's send
                        // button is pressed.
                        Key.W -> {
                            showShare = true; true
                        }

                        else -> {
                            // Unhandled keys are not consumed, so other handlers still receive
                            // them.
                            false
                        }
                    }
                },
    ) {
        // Bar sukses hijau
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(PosColor.green)
                    .padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A round badge behind the check icon.
            Box(
                modifier =
                    Modifier
                        .size(48.dp)
                        .background(Color(0x33FFFFFF), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color.White,
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                "Transaksi Tersimpan",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // weight(1f) gives the scrolling receipt all the height left between the success bar and
        // the footer.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
        ) {
            // Struk paper putih
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(10.dp))
                        .padding(horizontal = 18.dp, vertical = 16.dp),
            ) {
                // The store name is always shown. Address and phone lines are skipped when blank,
                // so no empty lines appear.
                CenterLine(storeName, 15.sp, FontWeight.Bold)
                if (storeAddress.isNotBlank()) CenterLine(storeAddress, 11.sp)
                if (storePhone.isNotBlank()) CenterLine("Telp: $storePhone", 11.sp)

                Dashed()
                StrukKV("No", order.invoiceNo)
                // Fmt.human turns the order's createdAt value into the printed date.
                StrukKV("Tgl", Fmt.human(order.createdAt))
                StrukKV("Pelanggan", order.customerName)
                // The cashier row appears only when a non-blank cashier name is set.
                order.kasir?.takeIf { it.isNotBlank() }?.let { StrukKV("Kasir", it) }
                Dashed()

                // Each item takes two lines: its name with any promo tag, then quantity times unit
                // price on the left and the line total on the right.
                items.forEach { item ->
                    val eff = (item.price - item.diskon).coerceAtLeast(0L)
                    // isBonus is tested before isTebus, so an item that matches both is tagged
                    // GRATIS. Only bonus items are coloured green.
                    Text(
                        text =
                            item.name +
                                when {
                                    item.isBonus -> {
                                        "  *GRATIS*"
                                    }
                                    item.isTebus -> {
                                        "  *TEBUS MURAH*"
                                    }
                                    else -> {
                                        ""
                                    }
                                },
                        color = if (item.isBonus) PosColor.green else PosColor.ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Monospace,
                    )
                    // The unit price is price minus diskon, floored at zero: 10000 - 2500 shows
                    // 7500, and 10000 - 12000 shows 0. The right-hand amount is item.total as
                    // stored, not recalculated here.
                    StrukRow(
                        Fmt.qtyUnit(item.qty, item.unit) + " x " + Fmt.ribuan(eff),
                        if (item.isBonus) "GRATIS" else Fmt.ribuan(item.total),
                        muted = true,
                    )
                }
                Dashed()

                // The subtotal row appears only when it differs from the grand total. If nothing
                // was deducted or added, the two lines would repeat the same amount.
                if (order.subTotal != order.grandTotal) StrukRow("Subtotal", Fmt.ribuan(order.subTotal))
                // Each deduction row is shown only when positive and is printed with a leading
                // minus sign.
                if (order.diskonItem > 0) StrukRow("Diskon item", "-" + Fmt.ribuan(order.diskonItem))
                if (order.discountTotal > 0) StrukRow("Diskon promo", "-" + Fmt.ribuan(order.discountTotal))
                if (order.voucherTotal > 0) StrukRow("Voucher", "-" + Fmt.ribuan(order.voucherTotal))
                // The tax row is shown for any tax type; the "(termasuk)" suffix is added only
                // when taxType is exactly "inclusive".
                if (order.tax > 0) StrukRow("PPN" + if (order.taxType == "inclusive") " (termasuk)" else "", Fmt.ribuan(order.tax))
                Spacer(Modifier.height(4.dp))
                // Penjualan + sisa tagihan lama.
                if (order.debtBefore > 0) StrukRow("Hutang lama", Fmt.ribuan(order.debtBefore))
                // The grand total includes old debt: grandTotal 50000 with debtBefore 20000 prints
                // 70000.
                StrukRow("GRAND TOTAL", Fmt.ribuan(order.grandTotal + order.debtBefore), bold = true, big = true)
                // Rincian per-kanal pembayaran; fallback ke satu baris.
                if (payments.isNotEmpty()) {
                    // Each stored payment gets its own row, labelled with Fmt.payLabel from its
                    // type and note.
                    payments.forEach { p ->
                        // Kanal tunai ditampilkan bersama kembaliannya (uang tunai yang diterima).
                        val display = p.amount + if (p.paymentType == "CASH") order.changeAmount else 0L
                        // For a CASH row the change is added back, so the row shows the cash
                        // handed over: amount 45000 with changeAmount 5000 prints 50000.
                        StrukRow("Bayar " + Fmt.payLabel(p.paymentType, p.note), Fmt.ribuan(display))
                    }
                } else {
                    // With no payment rows, a single line shows the order's paidAmount.
                    StrukRow("Bayar", Fmt.ribuan(order.paidAmount))
                }
                // Change and new debt are shown in bold, and only when greater than zero.
                if (order.changeAmount > 0) StrukRow("Kembali", Fmt.ribuan(order.changeAmount), bold = true)
                if (order.debtAfter > 0) StrukRow("Hutang baru", Fmt.ribuan(order.debtAfter), bold = true)
                // This counts item rows, not units: one row with qty 3 counts as 1.
                StrukRow("Jumlah item", items.size.toString())

                // The footer text is split on newlines and blank lines are dropped, so "Terima
                // kasih\n\nSampai jumpa" prints two centred lines.
                Dashed()
                // Footer struk multi-baris, baris kosong dilewati.
                storeFooter.split("\n").filter { it.isNotBlank() }.forEach { CenterLine(it, 11.sp) }
                // Penanda PPN inklusif di kaki struk.
                if (order.tax > 0 && order.taxType == "inclusive") {
                    // A second note under the footer, shown only for tax that is both inclusive
                    // and positive.
                    CenterLine("* Termasuk PPN " + Fmt.ribuan(order.tax), 10.sp)
                }

                // Only "none" and "barcode" are recognised. Any other footerCode value, including
                // the default "qr", draws a QR code.
                val mode = footerCode
                // The bitmap is remembered per invoice number and mode, so it is regenerated only
                // when one of them changes, not on every recomposition.
                val codeBmp =
                    remember(order.invoiceNo, mode) {
                        // The "none" branch gives null, and the safe call then skips
                        // asImageBitmap; a generator returning null is handled the same way.
                        when (mode) {
                            "none" -> {
                                null
                            }

                            "barcode" -> {
                                // The barcode is generated at 360 by 90 pixels and then scaled to
                                // fit the Image bounds below.
                                QrGen.barcode128(order.invoiceNo, 360, 90)
                            }

                            // "qr" (default)
                            else -> {
                                // The QR code is generated at 220 pixels square and shown at
                                // 140dp.
                                QrGen.qr(order.invoiceNo, 220)
                            }
                        }?.asImageBitmap()
                    }
                // When the bitmap is null, the code section and its spacer are left out
                // completely.
                if (codeBmp != null) {
                    Spacer(Modifier.height(10.dp))
                    // mode is checked again here to pick the layout. Only a barcode takes a wide,
                    // short box with the invoice number printed under it.
                    if (mode == "barcode") {
                        Image(
                            bitmap = codeBmp,
                            contentDescription = "Barcode no nota",
                            modifier =
                                Modifier
                                    .fillMaxWidth(0.7f)
                                    .height(60.dp)
                                    .align(Alignment.CenterHorizontally),
                        )
                        // The number is printed under the barcode.
                        CenterLine(order.invoiceNo, 10.sp)
                    } else {
                        // The QR code gets a square box and a return-scan caption instead of the
                        // printed number.
                        Image(
                            bitmap = codeBmp,
                            contentDescription = "QR no nota",
                            modifier =
                                Modifier
                                    .size(140.dp)
                                    .align(Alignment.CenterHorizontally),
                        )
                        CenterLine("Scan untuk retur", 10.sp)
                    }
                }
            }
        }

        // footer tombol
        Column(
            modifier = Modifier.fillMaxWidth().background(PosColor.bg).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // weight(1f) on both buttons splits the row into two equal halves.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlineAction("Cetak Struk", Icons.Filled.Print, Modifier.weight(1f), onPrint)
                // This button only opens the dialog, the same as the W key.
                OutlineAction("Kirim WA", Icons.Filled.Share, Modifier.weight(1f)) { showShare = true }
            }
            // A clickable Row styled as the main button; its click goes straight to onNewSale, the
            // same as Enter or Escape.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(PosColor.primary)
                        .clickable(onClick = onNewSale),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) { Text("Transaksi Baru", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
            // A static hint. It is not built from the key handler, so it must be edited by hand if
            // the shortcuts change.
            Text(
                text = "Keyboard: Enter = Transaksi Baru \u00b7 P = Cetak \u00b7 W = Kirim WA",
                modifier = Modifier.fillMaxWidth(),
                color = PosColor.muted,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Holds the number being typed in its own state, which starts from prefill. onSend receives the
 * text exactly as typed, without any checks. Batal, a tap outside and back all go through
 * onDismiss.
 */
@Composable
private fun ShareWaDialog(
    prefill: String,
    onDismiss: () -> Unit,
    onSend: (String) -> Unit,
) {
    // remember has no key, so a new prefill is ignored while the dialog stays composed.
    val phone = remember { mutableStateOf(prefill) }
    // Dialog renders in its own window, above the receipt.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(18.dp))
                    .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Kirim Struk via WhatsApp", color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "Pastikan nomor benar. Struk dikirim sebagai gambar.",
                color = PosColor.muted,
                fontSize = 12.sp,
            )
            // singleLine keeps Enter from adding a newline, and the phone keyboard type asks for a
            // dialer-style keypad.
            OutlinedTextField(
                value = phone.value,
                onValueChange = PhoneInput(phone),
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nomor WhatsApp") },
                placeholder = { Text("+62...") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // The send button gets twice the width of cancel through the 2f and 1f weights.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onClick = onDismiss, modifier = Modifier.weight(1f)) { Text("Batal", color = PosColor.muted) }
                Button(
                    onClick = SendPhoneAction(onSend, phone),
                    modifier = Modifier.weight(2f).height(46.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.green),
                ) {
                    Text("Kirim WhatsApp", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// ---------- baris-baris struk (line-height rapat, monospace) ----------

@Composable
private fun CenterLine(
    text: String,
    size: TextUnit,
    weight: FontWeight = FontWeight.Normal,
) {
    // Full width with centred text keeps every line centred across the receipt card.
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        color = PosColor.ink,
        fontSize = size,
        fontWeight = weight,
        fontFamily = FontFamily.Monospace,
        textAlign = TextAlign.Center,
    )
}

/**
 * One label-colon-value line for the receipt header.
 */
@Composable
private fun StrukKV(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 84dp label width lines up the colons of every header row.
        Text(
            label,
            modifier = Modifier.width(84.dp),
            color = PosColor.mutedInk,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
        )
        // The value wraps under itself when long, and the label stays top-aligned beside it.
        Text(": $value", color = PosColor.ink, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * A label on the left and an amount on the right. bold, big and muted change weight, size and
 * colour on both sides together.
 */
@Composable
private fun StrukRow(
    left: String,
    right: String,
    bold: Boolean = false,
    big: Boolean = false,
    muted: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the label take all the spare width, which pushes the amount against the
        // right edge.
        Text(
            text = left,
            modifier = Modifier.weight(1f),
            color = if (muted) PosColor.mutedInk else PosColor.ink,
            fontSize = if (big) 14.sp else 12.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = FontFamily.Monospace,
        )
        // The amount is SemiBold even when bold is false, so numbers stand out from their labels.
        Text(
            text = right,
            color = if (muted) PosColor.mutedInk else PosColor.ink,
            fontSize = if (big) 14.sp else 12.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/**
 * A dashed divider with 6dp of space above and below it.
 */
@Composable
private fun Dashed() {
    Spacer(Modifier.height(6.dp))
    // The stroke is drawn through the middle of a 1dp canvas, and its width equals the canvas
    // height. The dash pattern draws 6 pixels and skips 4.
    Canvas(
        modifier = Modifier.fillMaxWidth().height(1.dp),
    ) {
        // Garis putus-putus selebar struk
        drawLine(
            color = PosColor.mutedInk,
            start = Offset(0f, size.height / 2),
            end = Offset(size.width, size.height / 2),
            strokeWidth = size.height,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)),
        )
    }
    // The trailing space matches the leading space, keeping the divider centred between sections.
    Spacer(Modifier.height(6.dp))
}

/**
 * The caller's modifier comes first in the chain, so a weight passed in sizes the button inside
 * its Row.
 */
@Composable
private fun OutlineAction(
    label: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the white fill and the touch ripple
    // follow the rounded corners.
    Row(
        modifier =
            modifier
                .height(50.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.White)
                .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = PosColor.primary)
        Spacer(Modifier.size(6.dp))
        Text(label, color = PosColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
