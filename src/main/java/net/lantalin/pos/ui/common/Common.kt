/*
 * Shared Compose pieces for the POS screens: a visual transformation that groups digit strings
 * with dots, a function that splits a base-unit stock quantity into larger purchase units, and
 * small widgets for confirmation, quantity stepping and money entry. MoneyField keeps only digits
 * in its state and relies on MoneyTransformation to draw the dots, so stored values never contain
 * separators. stokLabel and QtyStepper both render numbers through Fmt.qty.
 */
package net.lantalin.pos.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlin.math.floor
import net.lantalin.pos.data.db.StockUnitRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/** Visual transformation yang menyisipkan titik ribuan saat ketik (mis. 1500000→"1.500.000"). */
val MoneyTransformation = VisualTransformation { text ->
    val raw = text.text
    val n = raw.length
    val sb = StringBuilder()
    // o2t maps every original cursor offset to its display offset. It has n + 1 slots so that a
    // cursor after the last digit also has an entry.
    val o2t = IntArray(n + 1)
    for (i in 0 until n) {
        // A dot goes before digit i when the count of digits from i to the end is a multiple of
        // three. For "1500000" (n = 7), a dot goes before i = 1 (6 left) and i = 4 (3 left),
        // giving "1.500.000".
        if (i != 0 && (n - i) % 3 == 0) sb.append('.')
        // The offset is recorded after any dot is appended, so a cursor placed before digit i sits
        // just after that dot.
        o2t[i] = sb.length
        sb.append(raw[i])
    }
    o2t[n] = sb.length
    val formatted = sb.toString()
    TransformedText(
        AnnotatedString(formatted),
        object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = o2t[offset.coerceIn(0, n)]
            override fun transformedToOriginal(offset: Int): Int {
                val transformedOffset = offset.coerceIn(0, formatted.length)
                var cnt = 0
                // The original offset is the number of non-dot characters before the display
                // offset. This matches o2t only because the raw text holds no dots, which
                // MoneyField ensures by keeping digits only.
                for (i in 0 until transformedOffset) if (formatted[i] != '.') cnt++
                return cnt
            }
        }
    )
}

/**
 * Konversi stok dasar ke satuan pembelian agar ditampilkan jelas.
 * Contoh: 751 pcs base jika 1 dus = 24 pcs menjadi "31 dus, 7 pcs".
 */
fun stokLabel(baseQty: Double, baseUnit: String, units: List<StockUnitRow>): String {
    // Zero or negative stock is shown unconverted in the base unit.
    if (baseQty <= 0.0) return "${Fmt.qty(baseQty)} $baseUnit"
    if (units.isEmpty()) return "${Fmt.qty(baseQty)} $baseUnit"

    val parts = mutableListOf<String>()
    var remain = baseQty

    // Units are taken greedily from the largest isi down. For 751 with dus = 24 and pcs = 1:
    // floor(751 / 24) = 31, leaving 751 − 744 = 7, which the isi-1 unit then shows as "7 pcs".
    units.sortedByDescending { it.isi }.forEach { u ->
        if (u.isi <= 0 || remain <= 0) return@forEach
        
        // Jika konversi pas 1, tampilkan sisanya dan berhenti (untuk menghindari pecahan murni)
        if (u.isi == 1.0) {
            // An isi-1 unit takes the whole remainder, fraction included. Setting remain to 0
            // makes every later unit skip.
            parts.add("${Fmt.qty(remain)} ${u.unit}")
            remain = 0.0
            return@forEach
        }

        // A unit larger than what remains adds no part, so no "0 dus" entries appear.
        if (remain >= u.isi) {
            val count = floor(remain / u.isi).toLong()
            parts.add("$count ${u.unit}")
            remain -= (count * u.isi)
        }
    }

    // parts stays empty when no unit fits the quantity, and then the base unit is shown instead.
    return if (parts.isEmpty()) "${Fmt.qty(baseQty)} $baseUnit" else parts.joinToString(", ")
}

@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmText: String = "Hapus",
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Back press or an outside tap calls onDismiss, the same as the Batal button.
    Dialog(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(message, color = PosColor.muted, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(onDismiss, Modifier.weight(1f).height(44.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primarySoft), content = CommonComposables.cancelButtonLabel)
                Button(onConfirm, Modifier.weight(1f).height(44.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.red)) { Text(confirmText, color = Color.White, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

@Composable
fun QtyStepper(qty: Double, onInc: () -> Unit, onDec: () -> Unit, modifier: Modifier = Modifier) {
    // At zero or below, only a single add button is drawn. The early return skips the stepper row.
    if (qty <= 0.0) {
        Box(modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(PosColor.primary).clickable(onClick = onInc), contentAlignment = Alignment.Center) {
            Text("+", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        return
    }
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        StepCircle("−", onDec)
        Text(Fmt.qty(qty), modifier = Modifier.widthIn(min = 20.dp), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        StepCircle("+", onInc)
    }
}

@Composable
private fun StepCircle(label: String, onClick: () -> Unit) {
    Box(Modifier.size(32.dp).clip(RoundedCornerShape(10.dp)).background(PosColor.primarySoft).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(label, color = PosColor.primary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun MoneyField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier, placeholder: String? = null) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter(Char::isDigit)) },
        modifier = modifier,
        label = { Text(label) },
        placeholder = if (placeholder == null) null else {
            { Text(placeholder, fontSize = 11.sp) }
        },
        visualTransformation = MoneyTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}

/** Normalisasi nomor ke format wa.me (khusus Indonesia). null = tidak valid → biarkan pengguna pilih kontak di WA. */
fun waNumber(raw: String): String? {
    val d = raw.filter { it.isDigit() }
    if (d.isEmpty()) return null
    // Example: "0812 3456 7890" gives the digits "081234567890", which becomes "6281234567890"
    // (13 digits, valid). Digits with other leading characters are kept unchanged.
    val n = when {
        d.startsWith("62") -> d
        d.startsWith("0") -> "62" + d.drop(1)
        d.startsWith("8") -> "62$d"
        else -> d
    }
    // Accepts only 9 to 15 digits inclusive. Anything else returns null, which leads to the
    // contact picker.
    return if (n.length in 9..15) n else null   // batas E.164
}
