/*
 * Draws one white, rounded card of the promo form, with a single-line name field above a row
 * holding start and end date pickers. Each input writes back through its own callback object into
 * a MutableState passed in, so the caller owns the values and this card only reads and updates
 * them. Reading those states during composition redraws the card when they change. The end
 * picker's lower bound follows the current start value.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.DateField

/**
 * The three states are shared with the caller. discountId only decides whether the start picker
 * gets a lower bound.
 */
internal class PromoTebusFormItem(
    private val nameState: MutableState<String>,
    private val discountId: String?,
    private val startState: MutableState<String>,
    private val endState: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(
                        Color.White,
                        RoundedCornerShape(14.dp),
                    ).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            val nameValue = nameState.value
            // remember with no keys builds the callback once, so the same instance and the state
            // it captured at first composition are reused on every recomposition.
            OutlinedTextField(
                value = nameValue,
                onValueChange = remember { PromoTebusNameSetter(nameState) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nama promo") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            // weight(1f) on both pickers splits the row width evenly between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Read here so the end picker's bound below updates as soon as the start changes.
                val startValue = startState.value
                // Start is required. For an existing promo (discountId set) minDate is null, so no
                // lower bound is passed.
                DateField(
                    label = "Mulai",
                    value = startValue,
                    placeholder = "pilih tanggal",
                    allowClear = false,
                    onChange = remember { PromoTebusStartSetter(startState) },
                    modifier = Modifier.weight(1f),
                    // New promos cannot start in the past
                    minDate = if (discountId == null) Fmt.today() else null,
                )
                val endValue = endState.value
                // Example: with start blank, the end bound is Fmt.today(). After a start is
                // chosen, the bound becomes that start string, passed unchanged.
                DateField(
                    label = "Selesai",
                    value = endValue,
                    placeholder = "opsional",
                    allowClear = true,
                    onChange = remember { PromoTebusEndSetter(endState) },
                    modifier = Modifier.weight(1f),
                    // End date may not precede the start date (or today when no start is set)
                    minDate = if (startValue.isBlank()) Fmt.today() else startValue,
                )
            }
        }
    }
}
