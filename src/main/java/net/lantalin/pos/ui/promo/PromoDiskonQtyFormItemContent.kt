/*
 * Renders one card of the quantity-discount form inside a lazy list, for the promo name, the start
 * and end dates, the discount type and how the discount is applied. Every field reads from and
 * writes to a MutableState supplied by the caller, so each edit goes straight to the caller's
 * state, and changing that state recomposes this card. The card reads discountId but never changes
 * it. The section for applying the discount appears only when the discount is in rupiah and not
 * tiered.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.DateField
import net.lantalin.pos.ui.theme.PosColor

/**
 * Isi kartu form diskon qty untuk item { } di daftar: nama, tanggal, jenis dan penerapan potongan.
 */
internal class PromoDiskonQtyFormItemContent(
    private val name: androidx.compose.runtime.MutableState<String>,
    private val discountId: String?,
    private val start: androidx.compose.runtime.MutableState<String>,
    private val end: androidx.compose.runtime.MutableState<String>,
    private val persen: androidx.compose.runtime.MutableState<Boolean>,
    private val isBertingkat: androidx.compose.runtime.MutableState<Boolean>,
    private val perItem: androidx.compose.runtime.MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        androidx.compose.foundation.layout.Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(14.dp))
                .padding(14.dp),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)
        ) {
            OutlinedTextField(
                value = name.value,
                onValueChange = PromoDiskonQtyNameChange(name),
                label = { Text("Nama promo") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth()
            )
            androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp)) {
                // With no discountId, Fmt.today() is passed as the last argument; once a
                // discountId exists, null is passed instead.
                DateField("Mulai", start.value, "pilih tanggal", false, PromoDiskonQtyStartChange(start), Modifier.weight(1f), if (discountId == null) Fmt.today() else null)
                // The end-date field's last argument is the current start value, or Fmt.today()
                // when the start is empty or holds only whitespace.
                DateField("Selesai", end.value, "opsional", true, PromoDiskonQtyEndChange(end), Modifier.weight(1f), start.value.ifBlank { Fmt.today() })
            }

            Text("Jenis potongan", color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
                // Both chips read the single persen flag, so exactly one of them is ever selected.
                PillChip("Rupiah (Rp)", !persen.value, SetPersenFalseAction(persen))
                PillChip("Persen (%)", persen.value, SetPersenTrueAction(persen))
            }

            // Hiding this section does not reset perItem, so the flag keeps its last value while
            // the discount is tiered or in percent.
            if (!isBertingkat.value && !persen.value) {
                Text("Penerapan potongan", color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
                    PillChip("Akumulasi", !perItem.value, SetPerItemFalseAction(perItem))
                    PillChip("Per item", perItem.value, SetPerItemTrueAction(perItem))
                }
                // The caption follows perItem and switches between the per-item text and the
                // accumulated text on each toggle.
                Text(
                    if (perItem.value) "Per item: potongan dikali jumlah barang (mis. 500 × 3 = 1.500)."
                    else "Akumulasi: potongan sekali untuk total, berapa pun jumlahnya.",
                    color = PosColor.muted, fontSize = 10.sp
                )
            }
        }
    }
}
