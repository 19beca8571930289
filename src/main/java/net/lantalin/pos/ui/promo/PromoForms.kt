/*
 * The promo forms. A null id makes a new promo (start defaults to today); an id loads the promo
 * first. Each form keeps its fields in Compose state, lays them out through its extracted lazy
 * content, and saves through its extracted save action, which hands the parsed values to the
 * view model; the repository refuses what is missing and the view model shows why.
 */
package net.lantalin.pos.ui.promo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.theme.PosColor

/** Name, dates and groups, which every promo form has. */
internal class PromoHead {
    val name = mutableStateOf("")
    val start = mutableStateOf(Fmt.today())
    val end = mutableStateOf("")
    val teams = mutableStateListOf<String>()

    fun fill(name: String, start: String, end: String?, teamIds: List<String>) {
        this.name.value = name; this.start.value = start; this.end.value = end.orEmpty(); teams.addAll(teamIds)
    }
}

/** 2.0 → "2", 2.5 → "2.5". */
private fun num(d: Double) = if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()

private fun digits(s: String) = s.filter(Char::isDigit).toLongOrNull() ?: 0L

@Composable
private fun PromoFormFrame(title: String, vm: PromoViewModel, onBack: () -> Unit, onSave: () -> Unit, content: (LazyListScope) -> Unit) =
    PromoFrame(title, vm, onBack, bottomBar = {
        Button(onSave, Modifier.fillMaxWidth().padding(16.dp).height(48.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.Primary)) { Text("Simpan", fontWeight = FontWeight.Bold) }
    }, content = content)

@Composable
fun PromoDiskonLangsungFormScreen(repo: PosRepository, id: String?, onBack: () -> Unit, onSaved: () -> Unit) {
    val vm: PromoViewModel = viewModel(factory = PromoViewModel.Factory(repo))
    val teams = vm.teams.collectAsState()
    val h = remember { PromoHead() }
    val items = remember { mutableStateListOf<ItemDraftUi>() }
    val showPicker = remember { mutableStateOf(false) }
    LaunchedEffect(id) {
        val d = id?.let { vm.loadDetail(it) } ?: return@LaunchedEffect
        h.fill(d.name, d.start, d.end, d.teamIds)
        items.addAll(d.items.map { ItemDraftUi(it.sku, it.name, it.unit, it.price, it.diskon.toString()) })
    }
    if (showPicker.value) PromoProductPicker(vm, { showPicker.value = false }) { r ->
        if (items.none { it.sku == r.sku }) items += ItemDraftUi(r.sku, r.name, r.unit, r.price, "")
    }
    PromoFormFrame("Diskon", vm, onBack, PromoDiskonLangsungSaveAction(vm, id, items, h.teams, onSaved, h.name, h.start, h.end),
        PromoDiskonLangsungFormItems(items, h.name, id, h.start, h.end, teams, h.teams, showPicker))
}

internal fun promoDiskonLangsungFormItemKey(): (ItemDraftUi) -> Any = { it.sku }

/** One product of a direct discount: its price and the potongan per unit. */
internal fun promoDiskonLangsungFormItem(items: SnapshotStateList<ItemDraftUi>): @Composable LazyItemScope.(ItemDraftUi) -> Unit = { d ->
    PromoCard {
        Text(d.name, color = PosColor.Ink, fontWeight = FontWeight.Bold)
        Text("${d.sku} · ${d.unit} · ${Fmt.rupiah(d.price)}", fontSize = 11.sp, color = PosColor.Muted)
        MoneyField("Potongan (Rp)", d.diskon, { v -> items[items.indexOf(d)] = d.copy(diskon = v) }, Modifier.fillMaxWidth())
        PillChip("Hapus", false) { items.remove(d) }
    }
}

internal fun savePromoDiskonLangsung(
    vm: PromoViewModel, discountId: String?, items: List<ItemDraftUi>, selectedTeams: List<String>, onSaved: () -> Unit,
    name: MutableState<String>, start: MutableState<String>, end: MutableState<String>,
) = vm.save(discountId, name.value, start.value, end.value.ifBlank { null }, selectedTeams.toList(),
    items.map { PosRepository.DiscountItemDraft(it.sku, it.name, it.unit, it.price, digits(it.diskon)) }, onSaved)

@Composable
fun PromoDiskonQtyFormScreen(repo: PosRepository, id: String?, bertingkat: Boolean, onBack: () -> Unit, onSaved: () -> Unit) {
    val vm: PromoViewModel = viewModel(factory = PromoViewModel.Factory(repo))
    val teams = vm.teams.collectAsState()
    val h = remember { PromoHead() }
    val targets = remember { mutableStateListOf<TargetUi>() }
    val tiers = remember { mutableStateListOf(QtyTierUi("", "", "")) }
    val persen = remember { mutableStateOf(false) }
    val isBertingkat = remember { mutableStateOf(bertingkat) }
    val perItem = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(false) }
    LaunchedEffect(id) {
        val d = id?.let { vm.loadQtyDetail(it) } ?: return@LaunchedEffect
        h.fill(d.name, d.start, d.end, d.teamIds)
        persen.value = d.jenisPotongan == "persen"; perItem.value = d.skema == "qty_item"
        targets.addAll(d.items.map { TargetUi(it.sku, it.name, it.unit, it.price) })
        tiers.clear(); tiers.addAll(d.tiers.map { QtyTierUi(num(it.fromQty), it.untilQty?.let(::num).orEmpty(), it.potongan.toString()) })
    }
    if (showPicker.value) PromoProductPicker(vm, { showPicker.value = false }) { r ->
        if (targets.none { it.sku == r.sku }) targets += r.toTarget()
    }
    PromoFormFrame(if (bertingkat) "Diskon Bertingkat" else "Diskon By Qty", vm, onBack,
        PromoDiskonQtySaveClick(vm, id, tiers, h.teams, targets, onSaved, h.name, h.start, h.end, persen, isBertingkat, perItem),
        PromoDiskonQtyFormLazyContent(targets, tiers, h.name, id, h.start, h.end, persen, isBertingkat, perItem, teams, h.teams, showPicker))
}

/** Rupiah potongan is stored as jenis "value", as the other promo kinds do. */
internal fun savePromoDiskonQty(
    vm: PromoViewModel, discountId: String?, tiers: List<QtyTierUi>, selectedTeams: List<String>, targets: List<TargetUi>,
    onSaved: () -> Unit, name: MutableState<String>, start: MutableState<String>, end: MutableState<String>,
    persen: MutableState<Boolean>, isBertingkat: MutableState<Boolean>, perItem: MutableState<Boolean>,
) = vm.saveQty(discountId, name.value, start.value, end.value.ifBlank { null }, if (persen.value) "persen" else "value",
    selectedTeams.toList(), targets.map { it.sku },
    tiers.map { PosRepository.QtyTierDraft(it.from.toDoubleOrNull() ?: 0.0, it.until.toDoubleOrNull(), digits(it.potongan)) },
    isBertingkat.value, perItem.value, onSaved)

@Composable
fun PromoBxgyFormScreen(repo: PosRepository, id: String?, onBack: () -> Unit, onSaved: () -> Unit) {
    val vm: PromoViewModel = viewModel(factory = PromoViewModel.Factory(repo))
    val teams = vm.teams.collectAsState()
    val h = remember { PromoHead() }
    val triggerSku = remember { mutableStateOf("") }
    val triggerLabel = remember { mutableStateOf<String?>(null) }
    val buyQty = remember { mutableStateOf("1") }
    val rewardSku = remember { mutableStateOf("") }
    val rewardLabel = remember { mutableStateOf<String?>(null) }
    val getQty = remember { mutableStateOf("1") }
    val picker = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(id) {
        val d = id?.let { vm.loadBxgyDetail(it) } ?: return@LaunchedEffect
        h.fill(d.name, d.start, d.end, d.teamIds)
        triggerSku.value = d.triggerSku; triggerLabel.value = "${d.triggerName} · ${d.triggerUnit}"; buyQty.value = num(d.buyQty)
        rewardSku.value = d.rewardSku; rewardLabel.value = "${d.rewardName} · ${d.rewardUnit}"; getQty.value = num(d.getQty)
    }
    picker.value?.let { slot ->
        PromoProductPicker(vm, { picker.value = null }) { r ->
            val (sku, label) = if (slot == "trigger") triggerSku to triggerLabel else rewardSku to rewardLabel
            sku.value = r.sku; label.value = "${r.name} · ${r.unit}"
        }
    }
    PromoFormFrame("Beli X Gratis Y", vm, onBack,
        PromoBxgyFormSaveAction(vm, id, h.teams, onSaved, h.name, h.start, h.end, triggerSku, buyQty, rewardSku, getQty),
        PromoBxgyFormLazyContent(h.name, id, h.start, h.end, teams, h.teams, triggerLabel, picker, buyQty, rewardLabel, getQty))
}

/** The two product pickers share one state; its value says which product is being picked. */
internal fun PromoBxgyFormOpenTriggerPicker(picker: MutableState<String?>): () -> Unit = { picker.value = "trigger" }
internal fun PromoBxgyFormOpenRewardPicker(picker: MutableState<String?>): () -> Unit = { picker.value = "reward" }
internal fun PromoBxgyFormBuyQtyChange(buyQty: MutableState<String>): (String) -> Unit = { buyQty.value = it }
internal fun PromoBxgyFormGetQtyChange(getQty: MutableState<String>): (String) -> Unit = { getQty.value = it }

internal fun savePromoBxgyForm(
    vm: PromoViewModel, discountId: String?, selectedTeams: List<String>, onSaved: () -> Unit,
    name: MutableState<String>, start: MutableState<String>, end: MutableState<String>, triggerSku: MutableState<String>,
    buyQty: MutableState<String>, rewardSku: MutableState<String>, getQty: MutableState<String>,
) = vm.saveBxgy(discountId, name.value, start.value, end.value.ifBlank { null }, selectedTeams.toList(), triggerSku.value,
    buyQty.value.toDoubleOrNull() ?: 0.0, rewardSku.value, getQty.value.toDoubleOrNull() ?: 0.0, onSaved)

@Composable
fun PromoTebusFormScreen(repo: PosRepository, id: String?, onBack: () -> Unit, onSaved: () -> Unit) {
    val vm: PromoViewModel = viewModel(factory = PromoViewModel.Factory(repo))
    val teams = vm.teams.collectAsState()
    val h = remember { PromoHead() }
    val triggers = remember { mutableStateListOf<TargetUi>() }
    val tebusSku = remember { mutableStateOf("") }
    val tebusLabel = remember { mutableStateOf<String?>(null) }
    val tebusPrice = remember { mutableStateOf("") }
    val maxQty = remember { mutableStateOf("1") }
    val picker = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(id) {
        val d = id?.let { vm.loadTebusDetail(it) } ?: return@LaunchedEffect
        h.fill(d.name, d.start, d.end, d.teamIds)
        triggers.addAll(d.triggers.map { TargetUi(it.sku, it.name, it.unit, it.price) })
        tebusSku.value = d.tebusSku; tebusLabel.value = "${d.tebusName} · ${d.tebusUnit}"
        tebusPrice.value = d.tebusPrice.toString(); maxQty.value = num(d.maxQty)
    }
    picker.value?.let { slot ->
        PromoProductPicker(vm, { picker.value = null }) { r ->
            if (slot == "tebus") { tebusSku.value = r.sku; tebusLabel.value = "${r.name} · ${r.unit}" }
            else if (triggers.none { it.sku == r.sku }) triggers += r.toTarget()
        }
    }
    PromoFormFrame("Tebus Murah", vm, onBack,
        PromoTebusSaveAction(vm, id, h.teams, triggers, onSaved, h.name, h.start, h.end, tebusSku, tebusPrice, maxQty)) { scope ->
        scope.item { PromoTebusFormItem(h.name, id, h.start, h.end)(this) }
        scope.item { PromoTeamChips(teams, h.teams) }
        scope.item { PillChip("+ Produk syarat", true) { picker.value = "trigger" } }
        if (triggers.isEmpty()) scope.item { PromoDiskonQtyEmptyTargetHint() }
        else scope.items(triggers.size, key = { targetKey(triggers[it]) }) { PromoDiskonQtyTargetRow(triggers, triggers, it) }
        scope.item {
            PromoCard {
                ProductPickRow("Produk tebus", tebusLabel.value) { picker.value = "tebus" }
                MoneyField("Harga tebus", tebusPrice.value, { tebusPrice.value = it }, Modifier.fillMaxWidth())
                OutlinedTextField(maxQty.value, { maxQty.value = it }, Modifier.fillMaxWidth(), label = { Text("Maks. qty tebus") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), shape = RoundedCornerShape(12.dp))
            }
        }
    }
}

internal fun savePromoTebusForm(
    vm: PromoViewModel, discountId: String?, selectedTeams: List<String>, triggers: List<TargetUi>, onSaved: () -> Unit,
    name: MutableState<String>, start: MutableState<String>, end: MutableState<String>, tebusSku: MutableState<String>,
    tebusPrice: MutableState<String>, maxQty: MutableState<String>,
) = vm.saveTebus(discountId, name.value, start.value, end.value.ifBlank { null }, selectedTeams.toList(), triggers.map { it.sku },
    tebusSku.value, digits(tebusPrice.value), maxQty.value.toDoubleOrNull() ?: 0.0, onSaved)
