/*
 * Draws the restaurant ordering surface of the point-of-sale screen: a scrolling row of category
 * chips, an order-type bar with a table picker and guest-name field, and a grid of menu cards with
 * fixed columns. Every composable here holds no state of its own. The caller passes in the current
 * category, order type, table, guest and item quantities, and gets taps back through callbacks, so
 * it must recompose with new values for anything to change. In the grid, a tap on a card and the
 * stepper's plus both end in the same increment callback for that product.
 */
package net.lantalin.pos.ui.pos.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.data.db.ProductRow
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.common.QtyStepper
import net.lantalin.pos.ui.theme.PosColor

// =====================================================================
// RESTO MENU UI — Category chips + menu grid with qty steppers
// =====================================================================

/**
 * Horizontal scrollable category chip row.
 */
@Composable
fun CategoryChips(
    categories: List<String>,
    selected: String,
    onSelect: (String) -> Unit
) {
    // Outer horizontal padding is zero while contentPadding adds 12dp, so chips can scroll to the
    // screen edge while the first and last chip still rest inset.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 0.dp, vertical = 8.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A chip is active only when its string equals selected exactly. A selected value missing
        // from the list highlights nothing, and duplicate category strings would all highlight
        // together.
        items(
            count = categories.size,
            key = CategoryChipsItemKey({ it }, categories),
            contentType = CategoryChipsContentType(CategoryChipsNullItem, categories),
        ) { i -> CategoryChipItem(categories, selected, onSelect)(this, i) }
    }
}

/**
 * Order type chips + table picker (Dine-In) + optional guest name.
 */
@Composable
fun OrderTypeBar(
    orderType: String?,
    tableName: String?,
    guestName: String?,
    hasMember: Boolean,
    onSelectType: (String?) -> Unit,
    onPickTable: () -> Unit,
    onPickGuest: () -> Unit
) {
    // The order-type chips and the optional table box share one row. The guest field sits below it
    // as a second row when it is shown.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Type + table row
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Type chips; tapping the active one clears the selection
            TypeChip(
                label = "Dine In", icon = Icons.Filled.Restaurant,
                active = orderType == "DINE_IN",
                modifier = Modifier.weight(1f)
            ) { onSelectType(if (orderType == "DINE_IN") null else "DINE_IN") }

            // Toggles like Dine In. Tapping it while Dine In is active passes "TAKE_AWAY" straight
            // through, so the type switches in one tap without clearing first.
            TypeChip(
                label = "Take Away", icon = Icons.Filled.ShoppingBag,
                active = orderType == "TAKE_AWAY",
                modifier = Modifier.weight(1f)
            ) { onSelectType(if (orderType == "TAKE_AWAY") null else "TAKE_AWAY") }

            // The table box is drawn only for DINE_IN, taking the third equal-weight slot. Leaving
            // Dine In hides it, but tableName is not cleared here; that is left to the caller.
            if (orderType == "DINE_IN") {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp)
                        .background(PosColor.primarySoft, RoundedCornerShape(10.dp))
                        .clickable { onPickTable() },
                    contentAlignment = Alignment.Center
                ) {
                    // A null tableName shows the "Pilih Meja" prompt; a table named "5" shows
                    // "Meja 5".
                    Text(
                        text = tableName?.let { "Meja $it" } ?: "Pilih Meja",
                        color = PosColor.primary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Guest name (only without member)
        if (!hasMember) {
            // The guest row is hidden whenever a member is attached, so a guest name can only be
            // picked when there is no member.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .border(1.dp, PosColor.border, RoundedCornerShape(10.dp))
                    .clickable { onPickGuest() }
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Filled.Person,
                    null,
                    modifier = Modifier.size(15.dp),
                    tint = PosColor.primary
                )
                // Blank or whitespace-only names count as absent. For example, "  " shows the
                // placeholder in muted, normal-weight text instead of "Tamu:" in bold.
                val guestDisplay = guestName?.takeIf { it.isNotBlank() }
                Text(
                    text = guestDisplay?.let { "Tamu: $it" } ?: "Nama Tamu (opsional)",
                    color = if (guestDisplay != null) PosColor.ink else PosColor.muted,
                    fontSize = 12.sp,
                    fontWeight = if (guestDisplay != null) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Draws one order-type chip. The caller passes a weight modifier, so the chips and the table box
 * split the row into equal widths.
 */
@Composable
private fun TypeChip(
    label: String,
    icon: ImageVector,
    active: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // When active, the border uses the same colour as the fill, so the outline blends in. When
    // inactive, a neutral border outlines the white chip.
    Row(
        modifier = modifier
            .height(38.dp)
            .background(
                if (active) PosColor.primary else Color.White,
                RoundedCornerShape(10.dp)
            )
            .border(1.dp,
                if (active) PosColor.primary else PosColor.border,
                RoundedCornerShape(10.dp))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, modifier = Modifier.size(15.dp),
            tint = if (active) Color.White else PosColor.mutedInk)
        Spacer(Modifier.size(6.dp))
        Text(label,
            color = if (active) Color.White else PosColor.mutedInk,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold)
    }
}

/**
 * Menu grid with a fixed number of columns.
 * Each card: photo placeholder (initials), name, price under name, and tap-to-add.
 * Quantity can be adjusted via plus/minus in the card.
 */
@Composable
fun RestoMenuGrid(
    items: List<ProductRow>,
    columns: Int,
    qtyOf: (ProductRow) -> Double,
    onInc: (ProductRow) -> Unit,
    onDec: (ProductRow) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list skips the grid and returns early with a centred message. The given modifier is
    // still applied, so the message fills the same space the grid would.
    if (items.isEmpty()) {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text("Tidak ada menu di kategori ini",
                color = PosColor.muted, fontSize = 13.sp)
        }
        return
    }
    // GridCells.Fixed requires a positive column count, so columns must be at least 1 or the grid
    // will throw.
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = modifier
            .fillMaxSize()
            .background(PosColor.bg),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keying by sku ties each card to its product when the list is filtered or reordered.
        // Lazy layouts reject duplicate keys, so skus must be unique within items.
        items(
            count = items.size,
            key = RestoMenuGridItemKey(ProductSkuKey, items),
            contentType = RestoMenuGridContentType(RestoMenuGridNullItem, items),
        ) { i -> RestoMenuGridItem(items, qtyOf, onInc, onDec)(this, i) }
    }
}

@Composable
internal fun MenuCard(
    row: ProductRow,
    qty: Double,
    onInc: () -> Unit,
    onDec: () -> Unit
) {
    // The price shown is the price minus the discount, never below zero. For example, 15000 minus
    // 2000 gives 13000, while a 20000 discount on 15000 shows 0.
    val netPrice = (row.price - row.diskon).coerceAtLeast(0L)
    // Tapping anywhere on the card adds one. The stepper's own buttons inside the card handle
    // their taps first.
    Column(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(12.dp))
            .border(1.dp, PosColor.border, RoundedCornerShape(12.dp))
            .clickable { onInc() },       // tap = +1
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Photo placeholder (initials)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.4f)
                .background(
                    PosColor.primarySoft,
                    RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The initials are the first two characters uppercased, so "nasi goreng" gives "NA". A
            // one-character name yields one letter, and an empty name leaves the box blank.
            val initials = row.fullName.take(2).uppercase()
            Text(
                text = initials,
                color = PosColor.primary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // minLines and maxLines both set to 2 keep every name block the same height, so prices
            // and steppers line up across cards in a row.
            Text(
                text = row.fullName,
                color = PosColor.ink,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(3.dp))
            // The unit badge and its 6dp spacer appear together only for a non-blank unit. Without
            // them, the price row follows right after the 3dp spacer.
            if (row.unit.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .background(PosColor.primarySoft, RoundedCornerShape(8.dp))
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(row.unit,
                        color = PosColor.primary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(6.dp))
            }
            // Price row — larger, PROMINENT under the name
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight makes the price take all the width the stepper leaves, which pushes
                // the stepper to the right edge.
                Text(
                    text = Fmt.rupiah(netPrice),
                    modifier = Modifier.weight(1f),
                    color = PosColor.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // The stepper gets the quantity from qtyOf and the same increment and decrement
                // callbacks as the card.
                QtyStepper(qty, onInc, onDec)
            }
        }
    }
}
