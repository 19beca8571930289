/*
 * Draws one white rounded card in a LazyColumn with the promo name field and two date fields side
 * by side, each writing straight into the caller's MutableState. The end field's opening date is
 * read from start.value during composition, so picking a start date recomposes this item and moves
 * where the end picker opens. discountId only decides whether the start picker is given a default
 * date.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.DateField

/** LazyColumn item of the BXGY discount form: promo name and date range. */
@Composable
internal fun LazyItemScope.PromoBxgyFormItem(
    name: MutableState<String>,
    discountId: String?,
    start: MutableState<String>,
    end: MutableState<String>,
) {
    // background comes before padding, so the white fill covers the full card and the 14 dp inset
    // applies only to the content.
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Single-line, so the name cannot hold a newline; every keystroke replaces name.value.
        OutlinedTextField(
            name.value,
            PromoDiskonNameSetter(name),
            Modifier.fillMaxWidth(),
            label = { Text("Nama promo") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Both fields take weight 1, so they split the row width equally; for an existing promo
        // (discountId non-null) the start field gets null instead of today.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A new promo opens the start picker on today
            DateField(
                "Mulai",
                start.value,
                "pilih tanggal",
                false,
                PromoDiskonStartSetter(start),
                Modifier.weight(1.0f),
                if (discountId == null) Fmt.today() else null,
            )
            // The end picker starts from the chosen start date, or today if none
            DateField(
                "Selesai",
                end.value,
                "opsional",
                true,
                PromoDiskonEndSetter(end),
                Modifier.weight(1.0f),
                if (start.value.isBlank()) Fmt.today() else start.value,
            )
        }
    }
}
