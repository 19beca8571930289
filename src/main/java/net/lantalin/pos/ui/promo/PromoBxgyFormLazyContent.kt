/*
 * Supplies the rows of a lazy list for the buy-X-get-Y promo form: a header item, a team selection
 * item, and a card holding the trigger product, minimum buy quantity, reward product, free
 * quantity and a cashier hint. Every value lives in a state object passed in by the caller, so the
 * items only read and write those states and keep none of their own. Both product pickers are
 * handed the same pickerState.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.ui.theme.PosColor

/**
 * Implements (LazyListScope) -> Unit as a class, so an instance can be passed straight to a lazy
 * list's content parameter.
 */
internal class PromoBxgyFormLazyContent(
    private val nameState: MutableState<String>,
    private val discountId: String?,
    private val startState: MutableState<String>,
    private val endState: MutableState<String>,
    private val teamsState: State<List<TeamEntity>>,
    private val selectedTeams: SnapshotStateList<String>,
    private val triggerLabelState: MutableState<String?>,
    private val pickerState: MutableState<String?>,
    private val buyQtyState: MutableState<String>,
    private val rewardLabelState: MutableState<String?>,
    private val getQtyState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Items are emitted in on-screen order: header, then teams, then the product card.
        scope.item { PromoBxgyFormItem(nameState, discountId, startState, endState) }
        scope.item { PromoTeamChips(teamsState, selectedTeams) }
        scope.item {
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(14.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Reading .value inside this item makes a change to the trigger label recompose
                // only this item; a null label is passed to ProductPickRow unchanged.
                val triggerLabel = triggerLabelState.value
                // remember with no keys builds the callback once for this item and reuses it on
                // every recomposition, keeping the pickerState it captured at that point.
                val openTriggerPicker = remember { PromoBxgyFormOpenTriggerPicker(pickerState) }
                ProductPickRow("Produk syarat (dibeli)", triggerLabel, openTriggerPicker)
                val buyQty = buyQtyState.value
                val onBuyQtyChange = remember { PromoBxgyFormBuyQtyChange(buyQtyState) }
                // The text stays a String in buyQtyState; the Number keyboard type only hints the
                // soft keyboard and does not by itself block other characters.
                OutlinedTextField(
                    value = buyQty,
                    onValueChange = onBuyQtyChange,
                    label = { Text("Beli minimal (kg / jumlah)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp),
                )
                // A 1dp divider that separates the bought-product half of the card from the
                // free-product half.
                Box(Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(PosColor.border))
                val rewardLabel = rewardLabelState.value
                // Shares pickerState with the trigger picker; the two pickers differ only in the
                // callback class built here.
                val openRewardPicker = remember { PromoBxgyFormOpenRewardPicker(pickerState) }
                ProductPickRow("Produk hadiah (gratis)", rewardLabel, openRewardPicker)
                val getQty = getQtyState.value
                val onGetQtyChange = remember { PromoBxgyFormGetQtyChange(getQtyState) }
                OutlinedTextField(
                    value = getQty,
                    onValueChange = onGetQtyChange,
                    label = { Text("Gratis (jumlah)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    shape = RoundedCornerShape(12.dp),
                )
                // Tells the cashier to enter only the bought quantity, because free items are
                // added to the cart automatically; the reward product may be the same as the
                // trigger.
                Text("Kasir memasukkan jumlah yang DIBELI; item gratis otomatis ditambahkan ke keranjang. Produk hadiah boleh sama dengan produk syarat (mis. beli 2 gratis 1).", color = PosColor.muted, fontSize = 10.sp)
            }
        }
    }

}
