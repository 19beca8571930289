/*
 * The payment sheet: order summary (subtotal, discounts, voucher, tax, grand total, old debt),
 * voucher choice, tebus offers, and up to two payment entries (Tunai with quick amounts, each
 * non-cash method, Saldo and Poin for members) with the change or shortage. The rules (shift,
 * debt only for members, balances) are checked by the view model when the splits come back
 * through onPay.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.theme.PosColor

@Composable
private fun SumRow(label: String, value: Long, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
        Text(label, Modifier.weight(1f), color = if (bold) PosColor.ink else PosColor.mutedInk, fontSize = if (bold) 15.sp else 13.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
        Text(Fmt.rupiah(value), color = PosColor.ink, fontSize = if (bold) 17.sp else 13.sp, fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold)
    }
}

/** Pilihan metode bayar: "CASH", "SALDO", "POIN" atau id metode non-tunai. */
@Composable
private fun MethodChips(methods: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        methods.forEach { (key, label) -> FilterChip(selected = key == selected, onClick = { onSelect(key) }, label = { Text(label) }) }
    }
}

@Composable
fun CheckoutSheet(
    lines: List<CartLineEntity>,
    totals: Pricing.Totals,
    customerName: String,
    hasCustomer: Boolean,
    existingDebt: Long,
    customerSaldo: Long,
    customerPoints: Long,
    nonCashMethods: List<Pair<String, String>>,
    vouchers: List<Pair<String, String>>,
    voucherLabel: String?,
    onVoucher: (String) -> Unit,
    onVoucherClear: () -> Unit,
    tebusOffers: List<TebusOffer>,
    onPay: (List<PosRepository.PaymentSplit>) -> Unit,
    onTebus: (String) -> Unit,
    onClose: () -> Unit,
) {
    val methods = buildList {
        add("CASH" to "Tunai")
        addAll(nonCashMethods)
        if (hasCustomer) {
            add("SALDO" to "Saldo (${Fmt.ribuan(customerSaldo)})")
            add("POIN" to "Poin (${Fmt.ribuan(customerPoints)})")
        }
    }
    var m1 by remember { mutableStateOf("CASH") }
    var a1 by remember { mutableStateOf("") }
    var twoMethods by remember { mutableStateOf(false) }
    var m2 by remember { mutableStateOf(methods.getOrNull(1)?.first ?: "CASH") }
    var a2 by remember { mutableStateOf("") }
    val grand = totals.grandTotal
    val paid = (a1.toLongOrNull() ?: 0L) + if (twoMethods) a2.toLongOrNull() ?: 0L else 0L
    fun split(m: String, a: String): PosRepository.PaymentSplit {
        val amount = a.toLongOrNull() ?: 0L
        return when (m) {
            "CASH", "SALDO", "POIN" -> PosRepository.PaymentSplit(m, amount)
            else -> PosRepository.PaymentSplit("NON_TUNAI", amount, bankId = m, label = methods.firstOrNull { it.first == m }?.second)
        }
    }
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        SheetTitle("Pembayaran · $customerName", onClose)
        Text("${lines.size} baris", Modifier.padding(horizontal = 16.dp), color = PosColor.mutedInk, fontSize = 12.sp)
        SumRow("Subtotal", totals.subTotal)
        if (totals.diskonItem > 0) SumRow("Diskon item", -totals.diskonItem)
        if (totals.discountTotal > 0) SumRow("Diskon promo", -totals.discountTotal)
        if (totals.voucherTotal > 0) SumRow("Voucher", -totals.voucherTotal)
        if (totals.tax > 0) SumRow("PPN" + if (totals.taxType == "inclusive") " (termasuk)" else "", totals.tax)
        SumRow("Grand Total", grand, bold = true)
        if (existingDebt > 0) SumRow("Hutang lama", existingDebt)
        Spacer(Modifier.fillMaxWidth().height(8.dp).drawBehind(DashedLineDraw))

        // Voucher
        if (voucherLabel != null) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Voucher: $voucherLabel", Modifier.weight(1f), color = PosColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = onVoucherClear) { Text("Hapus", color = PosColor.Red) }
            }
        } else if (vouchers.isNotEmpty()) {
            Text("Voucher", Modifier.padding(horizontal = 16.dp), color = PosColor.mutedInk, fontSize = 12.sp)
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                vouchers.forEach { (id, label) -> AssistChip(onClick = { onVoucher(id) }, label = { Text(label) }) }
            }
        }

        // Tebus murah yang bisa diaktifkan.
        tebusOffers.forEach { t ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp).background(PosColor.primarySoft, RoundedCornerShape(10.dp)), verticalAlignment = Alignment.CenterVertically) {
                Text("Tebus ${t.productName} (${t.unit}) ${Fmt.rupiah(t.price)}", Modifier.weight(1f).padding(10.dp), color = PosColor.ink, fontSize = 13.sp)
                TextButton(onClick = { onTebus(t.id) }) { Text("Tebus", color = PosColor.primary, fontWeight = FontWeight.Bold) }
            }
        }

        // Pembayaran 1 (+ opsional 2)
        Text("Metode bayar", Modifier.padding(start = 16.dp, top = 8.dp), color = PosColor.mutedInk, fontSize = 12.sp)
        MethodChips(methods, m1) { m1 = it }
        MoneyField("Jumlah bayar", a1, { a1 = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp))
        if (m1 == "CASH") {
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AssistChip(onClick = { a1 = grand.toString() }, label = { Text("Uang pas") })
                Pricing.quickPayOptions(grand).forEach { v -> AssistChip(onClick = { a1 = v.toString() }, label = { Text(Fmt.ribuan(v)) }) }
            }
        }
        if (twoMethods) {
            MethodChips(methods, m2) { m2 = it }
            MoneyField("Jumlah bayar 2", a2, { a2 = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp))
        }
        TextButton(onClick = { twoMethods = !twoMethods }, modifier = Modifier.padding(horizontal = 4.dp)) {
            Text(if (twoMethods) "Satu metode saja" else "+ Bayar kombinasi (2 metode)", color = PosColor.primary)
        }
        val change = Pricing.change(paid, grand)
        val short = Pricing.shortage(paid, grand)
        if (change > 0) SumRow("Kembali", change, bold = true)
        if (short > 0 && paid > 0) {
            SumRow(if (hasCustomer) "Kurang (jadi hutang)" else "Kurang", short, bold = true)
        }
        Button(
            onClick = { onPay(listOfNotNull(split(m1, a1), if (twoMethods) split(m2, a2) else null)) },
            modifier = Modifier.fillMaxWidth().padding(16.dp).height(50.dp),
            shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
        ) { Text("Bayar ${Fmt.rupiah(grand)}", fontWeight = FontWeight.Bold) }
    }
}
