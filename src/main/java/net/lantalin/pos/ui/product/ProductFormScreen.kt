/*
 * Form tambah/ubah produk: nama, kategori, lacak stok (stok awal, stok minimal), satuan dengan isi,
 * modal dan harga per kelompok pelanggan, atau satu harga sederhana untuk produk non-stok, serta
 * varian. The form keeps its fields as Compose state (UnitRow, VariantRow) and turns them into a
 * PosRepository.ProductForm on save; the repository's refusals (blank name, units, SKU of another
 * product, the free-version limit) come back through the view model's message.
 */
package net.lantalin.pos.ui.product

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.db.UnitEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.MoneyField
import net.lantalin.pos.ui.theme.PosColor

/**
 * The screen keeps every form field as local Compose state. The view model supplies categories,
 * master units, teams and messages. The effect below loads an existing product into the fields
 * once per productId, and save() turns the fields back into a ProductForm.
 */
@Composable
fun ProductFormScreen(repo: PosRepository, productId: String?, onBack: () -> Unit, onSaved: () -> Unit) {
    // The view model comes from viewModel() with a factory wrapping repo, so it is shared across
    // recompositions of this screen instead of being rebuilt each time.
    val vm: ProductViewModel = viewModel(factory = ProductViewModel.Factory(repo))
    val categories by vm.categories.collectAsState()
    val units by vm.units.collectAsState()
    // teams is kept as a State object rather than delegated: the simple price card item receives
    // the State itself, while other code reads teams.value.
    val teams = vm.teams.collectAsState()
    val message by vm.message.collectAsState()
    val snack = remember { SnackbarHostState() }
    // Sama dengan aturan repo: harga tim default = harga dasar satuan.
    val defaultTeamId = teams.value.firstOrNull { it.isDefault }?.id ?: "umum"

    // These defaults describe a new product: empty name and category, no image, and stock tracking
    // on.
    var name by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var image by remember { mutableStateOf<String?>(null) }
    var trackStock by remember { mutableStateOf(true) }
    var baseQty by remember { mutableStateOf("") }
    var minStock by remember { mutableStateOf("") }
    // A new product starts with one PCS unit with isi "1" and an empty SKU and cost, so there is
    // always at least one unit line to edit.
    val lines = remember { mutableStateListOf(UnitRow(null, "PCS", "1", "")) }
    val variants = remember { mutableStateListOf<VariantRow>() }

    // Edit: isi form dari produk, satuan, varian dan harga grupnya.
    LaunchedEffect(productId) {
        // When productId is null or the load returns null, the effect returns early and the
        // defaults above stay.
        val edit = productId?.let { vm.loadProduct(it) } ?: return@LaunchedEffect
        val groups = vm.loadPriceGroups(edit.product.id)
        // Here the default team id is looked up from repo.teams() rather than from the collected
        // teams state. It falls back to "umum" in the same way.
        val def = repo.teams().firstOrNull { it.isDefault }?.id ?: "umum"
        val p = edit.product
        name = p.name; category = p.category; image = p.image; trackStock = p.trackStock
        baseQty = Fmt.qty(p.baseQty); minStock = Fmt.qty(p.minStock)
        // The starting PCS row is replaced only when the product has units; a product without
        // units keeps it.
        if (edit.units.isNotEmpty()) lines.clear()
        edit.units.forEach { u ->
            lines += UnitRow(u.sku, u.unit, Fmt.qty(u.isi), u.cost.toString()).apply {
                prices[def] = u.price.toString()
                groups[u.sku]?.forEach { (team, price) -> prices[team] = price.toString() }
            }
        }
        // Variants are cleared before refilling, so a rerun of this effect for another productId
        // does not stack them.
        variants.clear()
        edit.variants.forEach { variants += VariantRow(it.name, it.priceDelta.toString()) }
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
    // consumed only after that. A null message does nothing.
    LaunchedEffect(message) { message?.let { snack.showSnackbar(it); vm.consumeMessage() } }

    // save() reverses the load. The default team's price becomes the unit price, and all other
    // team prices go into the group map. A blank SKU becomes null, and unparseable money text
    // becomes 0.
    fun save() {
        // For example, a line with prices {umum: "12000", grosir: ""} and default umum gives unit
        // price 12000 and group map {grosir: 0}. isi, baseQty and minStock go through num, so
        // "1,5" becomes 1.5.
        val form = PosRepository.ProductForm(
            id = productId, name = name, category = category,
            baseQty = num(baseQty), minStock = num(minStock),
            units = lines.map { l ->
                PosRepository.UnitLine(
                    l.sku.ifBlank { null }, l.unit, num(l.isi),
                    l.prices[defaultTeamId]?.toLongOrNull() ?: 0L, l.cost.toLongOrNull() ?: 0L,
                    l.prices.filterKeys { it != defaultTeamId }.mapValues { it.value.toLongOrNull() ?: 0L },
                )
            },
            image = image, trackStock = trackStock,
            variants = variants.map { PosRepository.VariantDraft(it.name, it.priceDelta.toLongOrNull() ?: 0L) },
        )
        // onSaved is passed along for the view model to call; this screen does not navigate on its
        // own after saving.
        vm.saveProduct(form, onSaved)
    }

    Scaffold(snackbarHost = { SnackbarHost(snack) }, containerColor = PosColor.bg) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The title depends only on whether a productId was given.
            AppHeader(if (productId == null) "Tambah Produk" else "Ubah Produk", onBack)
            LazyColumn(
                Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    FormCard {
                        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Nama Produk") },
                            singleLine = true, shape = RoundedCornerShape(12.dp))
                        OutlinedTextField(category, { category = it }, Modifier.fillMaxWidth(), label = { Text("Kategori") },
                            singleLine = true, shape = RoundedCornerShape(12.dp))
                        // Category chips scroll sideways. A chip is selected when its name matches
                        // the typed category ignoring case, and tapping it writes the chip's name
                        // into the field.
                        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            categories.forEach { c ->
                                FilterChip(c.name.equals(category, true), { category = c.name }, { Text(c.name, fontSize = 11.sp) })
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Lacak stok", Modifier.weight(1f), color = PosColor.ink, fontSize = 13.sp)
                            Switch(trackStock, { trackStock = it })
                        }
                        // Opening stock and minimum stock are shown only while tracking is on.
                        // Their text stays in state when hidden and is still sent by save().
                        if (trackStock) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            NumberField("Stok Awal", baseQty, { baseQty = it }, Modifier.weight(1f))
                            NumberField("Stok Minimal", minStock, { minStock = it }, Modifier.weight(1f))
                        }
                    }
                }
                // Switching tracking off does not touch lines. The unit cards are replaced by the
                // simple price card, and switching back shows the same lines again.
                if (trackStock) {
                    // There is one card per unit line. The remove action is passed only while more
                    // than one line exists, so the last line cannot be removed. The index i is
                    // captured at composition and used for removeAt.
                    itemsIndexed(lines) { i, line -> UnitCard(line, units, teams.value, defaultTeamId, if (lines.size > 1) ({ lines.removeAt(i) }) else null) }
                    item {
                        // Adds an empty unit row with no SKU, name, isi or cost.
                        Text("+ Tambah Satuan", Modifier.clickable { lines += UnitRow(null, "", "", "") }.padding(6.dp),
                            color = PosColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                } else item { SimplePriceCardItem(lines, defaultTeamId, teams) }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Varian", Modifier.weight(1f), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text("+ Tambah Varian", Modifier.clickable(onClick = AddVariantAction(variants)).padding(6.dp),
                            color = PosColor.primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Variant rows are composed by index from the variants state list.
                items(variants.size) { i -> VariantRowItem(variants, i) }
                item {
                    // The button calls the local save() by reference.
                    Button(::save, Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)) {
                        Text("Simpan Produk", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** Kartu harga produk non-stok: hanya satuan pertama dipakai (SKU, modal, harga per kelompok). */
@Composable
internal fun SimplePriceCard(line: UnitRow, teams: List<TeamEntity>, defaultTeamId: String) {
    // Edits write straight into the given UnitRow, the same object held in the screen's lines
    // list.
    FormCard {
        Text("Harga", color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(line.sku, { line.sku = it }, Modifier.fillMaxWidth(), label = { Text("SKU / Barcode") },
            singleLine = true, shape = RoundedCornerShape(12.dp))
        PriceFields(line, teams, defaultTeamId)
    }
}

/** Satu satuan jual: SKU, nama satuan (pilih dari master), isi, modal dan harga per kelompok. */
@Composable
private fun UnitCard(line: UnitRow, units: List<UnitEntity>, teams: List<TeamEntity>, defaultTeamId: String, onRemove: (() -> Unit)?) {
    // pick is local to each card and only controls whether that card's unit dropdown is open.
    var pick by remember { mutableStateOf(false) }
    FormCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Satuan", Modifier.weight(1f), color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (onRemove != null) Text("Hapus", Modifier.clickable(onClick = onRemove).padding(6.dp), color = PosColor.red, fontSize = 12.sp)
        }
        OutlinedTextField(line.sku, { line.sku = it }, Modifier.fillMaxWidth(), label = { Text("SKU / Barcode") },
            singleLine = true, shape = RoundedCornerShape(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                OutlinedTextField(line.unit, { line.unit = it }, Modifier.fillMaxWidth(), label = { Text("Nama Satuan") },
                    singleLine = true, shape = RoundedCornerShape(12.dp),
                    trailingIcon = { IconButton({ pick = true }) { Icon(Icons.Filled.ArrowDropDown, "Pilih satuan") } })
                // The dropdown sits in the same Box as the name field, so it opens under that
                // field. The name can still be typed freely.
                DropdownMenu(pick, { pick = false }) {
                    // Choosing a master unit copies its name into the line and closes the menu.
                    units.forEach { u -> DropdownMenuItem({ Text(u.name) }, { line.unit = u.name; pick = false }) }
                }
            }
            // Isi goes through NumberField, so only digits and separators can be typed.
            NumberField("Isi", line.isi, { line.isi = it }, Modifier.weight(1f))
        }
        PriceFields(line, teams, defaultTeamId)
    }
}

/**
 * Cost comes first, then one price field per team. An empty team list falls back to a single
 * default team named Umum with defaultTeamId, so a base price is always editable. A team with no
 * entry shows an empty field, and typing stores the text under that team's id.
 */
@Composable
private fun PriceFields(line: UnitRow, teams: List<TeamEntity>, defaultTeamId: String) {
    MoneyField("Harga Modal", line.cost, { line.cost = it }, Modifier.fillMaxWidth())
    // Kelompok selain default opsional: kosong = ikut harga dasar.
    teams.ifEmpty { listOf(TeamEntity(defaultTeamId, "Umum", true)) }.forEach { t ->
        MoneyField("Harga ${t.name}", line.prices[t.id] ?: "", { line.prices[t.id] = it }, Modifier.fillMaxWidth())
    }
}

/**
 * Input is filtered to digits, comma and period before it reaches state. For example, "1,5 kg"
 * becomes "1,5", which num later reads as 1.5. The keyboard type is set to decimal.
 */
@Composable
private fun NumberField(label: String, value: String, onChange: (String) -> Unit, modifier: Modifier) {
    OutlinedTextField(value, { s -> onChange(s.filter { it.isDigit() || it == ',' || it == '.' }) }, modifier,
        label = { Text(label) }, singleLine = true, shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}

/**
 * This is the shared white rounded container, with 10dp gaps between its children.
 */
@Composable
private fun FormCard(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
}

/** Angka dari teks form; koma desimal (id-ID) diterima. Kosong/tidak valid = 0. */
private fun num(s: String): Double = s.replace(',', '.').toDoubleOrNull() ?: 0.0
