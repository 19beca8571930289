/*
 * Renders the sales dashboard: a period selector, headline figures compared with the previous
 * period of equal length, debt and purchase totals, and charts for categories, top products,
 * discounts and customer groups. DashboardScreen holds the selected period in state and opens one
 * repository flow per figure, keyed on the period's bounds so a new selection re-opens them. The
 * small composables below only lay out values they are handed. deltaOf and prevRange supply the
 * comparison: prevRange finds the earlier range and deltaOf turns two totals into a labelled
 * percentage change.
 */
package net.lantalin.pos.ui.report

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import net.lantalin.pos.data.db.CategorySalesRow
import net.lantalin.pos.data.db.DaySummaryRow
import net.lantalin.pos.data.db.DiscountBreakdownRow
import net.lantalin.pos.data.db.GroupSalesRow
import net.lantalin.pos.data.db.PurchaseSummaryRow
import net.lantalin.pos.data.db.TopProductRow
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Fmt
import net.lantalin.pos.ui.theme.PosColor

/**
 * Eight colours shared by the category bars and the group donut; both index them with i modulo the
 * list size, so a ninth row reuses the first colour.
 */
private val chartPalette = listOf(
    Color(0xFF2563EB), Color(0xFF16A34A), Color(0xFFF59E0B),
    Color(0xFFEF4444), Color(0xFF8B5CF6), Color(0xFF0EA5E9),
    Color(0xFFEC4899), Color(0xFF14B8A6),
)

/**
 * Indonesian locale used for the delta percentage and for the day format that prevRange parses
 * with.
 */
private val idLocale = Locale("id", "ID")

@Composable
fun DashboardScreen(repo: PosRepository, onBack: () -> Unit) {
    // Periode rentang narasi (mengikuti toggle). Perbandingan = periode sebelumnya
    // dengan lama yang sama (periode lalu).
    var period by remember { mutableStateOf(presetPeriod(Range.TODAY)) }
    // Every flow below is remembered with these bounds as keys, so a new period builds new
    // queries; without the keys the first period's flows would stay in use.
    val from = period.from
    val to = period.to
    val prev = remember(from, to) { prevRange(from, to) }
    // Until the first emission the card shows the all-zero row given here, which deltaOf reports
    // as neutral.
    val cur by remember(from, to) { repo.summaryByDayFlow(from, to) }.collectAsState(DaySummaryRow(0, 0, 0, 0))
    val prevRow by remember(prev) { repo.summaryByDayFlow(prev.first, prev.second) }.collectAsState(DaySummaryRow(0, 0, 0, 0))
    val activeCust by remember(from, to) { repo.activeCustomersFlow(from, to) }.collectAsState(0)
    val prevActive by remember(prev) { repo.activeCustomersFlow(prev.first, prev.second) }.collectAsState(0)
    // Debt lists take no period, so both debt cards show everything still outstanding, whatever
    // period is selected.
    val suppliers by remember { repo.suppliersWithDebtFlow() }.collectAsState(emptyList())
    val customers by remember { repo.customersWithDebtFlow() }.collectAsState(emptyList())
    val purchase by remember(from, to) { repo.purchaseSummaryFlow(from, to) }.collectAsState(PurchaseSummaryRow(0, 0))
    // Sum of every supplier's outstanding amount; zero when the list is empty, which turns the
    // chip green.
    val hutangSupplier = suppliers.sumOf { it.outstanding }
    val piutangCust = customers.sumOf { it.outstanding }

    // ---- Analitik periode aktif (ikut toggle) ----
    val cats by remember(from, to) { repo.salesByCategoryFlow(from, to) }.collectAsState(emptyList())
    val top by remember(from, to) { repo.topProductsFlow(from, to, 8) }.collectAsState(emptyList())
    val disc by remember(from, to) { repo.discountBreakdownFlow(from, to) }.collectAsState(DiscountBreakdownRow(0, 0, 0))
    val groups by remember(from, to) { repo.salesByGroupFlow(from, to) }.collectAsState(emptyList())

    Column(Modifier.fillMaxSize().background(PosColor.bg)) {
        // Header navy
        Row(
            Modifier
                .fillMaxWidth()
                .background(PosColor.navy)
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(horizontal = 12.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circle clip comes before clickable so the touch ripple is clipped to a circle
            // around the back arrow.
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack, "Kembali",
                Modifier.size(22.dp).clip(CircleShape).clickable(onClick = onBack),
                tint = Color.White,
            )
            Spacer(Modifier.width(12.dp))
            Text("Dashboard", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }

        // Replacing period here changes from and to, which re-keys every remembered flow and the
        // comparison range.
        PeriodBar(period) { period = it }
        // One-pixel-high divider between the period bar and the scrolling content.
        Box(Modifier.fillMaxWidth().height(1.dp).background(PosColor.border))

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            item { SummarySection(rememberUpdatedState(cur), rememberUpdatedState(prevRow), rememberUpdatedState(activeCust), rememberUpdatedState(prevActive)) }
            item { FinanceSection(hutangSupplier, piutangCust, rememberUpdatedState(purchase)) }
            item { SalesAnalysisItem(rememberUpdatedState(cats), rememberUpdatedState(top))() }
            item { DetailTransactionItem(rememberUpdatedState(disc), rememberUpdatedState(groups))() }
            // Extra space after the last card, added to the content padding.
            item { Spacer(Modifier.height(8.dp)) }
        }
    }
}

@Composable
internal fun Section(title: String, content: @Composable () -> Unit) {
    Column {
        Text(
            title.uppercase(), color = PosColor.muted, fontSize = 10.sp,
            fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp,
        )
        Spacer(Modifier.height(10.dp))
        content()
    }
}

@Composable
internal fun CardBox(content: @Composable () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) { content() }
}

@Composable
internal fun CardTitle(text: String, icon: ImageVector, accent: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(30.dp).background(accent.copy(alpha = 0.12f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(17.dp), tint = accent) }
        Spacer(Modifier.width(9.dp))
        Text(text, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun EmptyHint(text: String) {
    Text(text, color = PosColor.muted, fontSize = 12.sp, modifier = Modifier.padding(vertical = 10.dp))
}

/**
 * The optional delta row and footer line are drawn only when given; all calls in this screen pass
 * a delta and no footer.
 */
@Composable
internal fun BigStatCard(
    label: String, value: String, accent: Color,
    delta: Delta? = null, footer: String? = null,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(16.dp),
    ) {
        Text(label.uppercase(), color = PosColor.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(value, color = accent, fontSize = 26.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (delta != null) {
            Spacer(Modifier.height(6.dp))
            // neutral is checked first because an unchanged value also sets up (deltaOf uses pct
            // >= 0), and it must show grey, not green.
            val color = when {
                delta.neutral -> PosColor.muted
                delta.up -> PosColor.green
                else -> PosColor.red
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A neutral delta shows only its label, with no arrow.
                if (!delta.neutral) {
                    Icon(
                        if (delta.up) Icons.Filled.ArrowUpward else Icons.Filled.ArrowDownward,
                        null, Modifier.size(13.dp), tint = color,
                    )
                    Spacer(Modifier.width(3.dp))
                }
                Text(delta.label, color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        if (footer != null) {
            Spacer(Modifier.height(6.dp))
            Text(footer, color = PosColor.mutedInk, fontSize = 11.sp)
        }
    }
}

/**
 * chip is the badge text paired with its colour, which tints both the text and its 12%-alpha pill.
 */
@Composable
internal fun HealthCard(
    icon: ImageVector, accent: Color, value: String, title: String, sub: String,
    chip: Pair<String, Color>,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(40.dp).background(accent.copy(alpha = 0.12f), RoundedCornerShape(11.dp)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(20.dp), tint = accent) }
        Spacer(Modifier.width(12.dp))
        // The weighted column takes the remaining width, keeping the chip against the right edge
        // however long the texts are.
        Column(Modifier.weight(1f)) {
            Text(value, color = PosColor.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(title, color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(sub, color = PosColor.muted, fontSize = 10.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        Text(
            chip.first, color = chip.second, fontSize = 10.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(chip.second.copy(alpha = 0.12f))
                .padding(horizontal = 10.dp, vertical = 5.dp),
        )
    }
}

@Composable
internal fun CategoryBars(rows: List<CategorySalesRow>) {
    // The largest revenue is the full-width bar. Forcing it to at least 1 avoids dividing by zero
    // when every row is zero.
    val max = rows.maxOfOrNull { it.omzet }?.coerceAtLeast(1L) ?: 1L
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Fraction example: with max 500,000 a row of 100,000 gets 0.2; a zero or tiny row is
        // raised to 0.02 so a sliver still shows.
        rows.forEachIndexed { i, r ->
            HBar(
                label = r.category.ifBlank { "(Tanpa kategori)" },
                value = Fmt.rupiah(r.omzet),
                frac = (r.omzet.toFloat() / max).coerceIn(0.02f, 1f),
                color = chartPalette[i % chartPalette.size],
            )
        }
    }
}

@Composable
internal fun TopProductBars(rows: List<TopProductRow>) {
    // Same scaling as CategoryBars, on each product's total, in a single colour because a row's
    // rank already says which it is.
    val max = rows.maxOfOrNull { it.total }?.coerceAtLeast(1L) ?: 1L
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        rows.forEach { r ->
            HBar(
                label = r.name,
                value = Fmt.rupiah(r.total),
                frac = (r.total.toFloat() / max).coerceIn(0.02f, 1f),
                color = PosColor.primary,
            )
        }
    }
}

@Composable
internal fun HBar(label: String, value: String, frac: Float, color: Color) {
    Column {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                label, color = PosColor.ink, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(8.dp))
            Text(value, color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(5.dp))
        // The grey box is the full-width track; the inner box fills frac of its width from the
        // left.
        Box(
            Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFFEEF2F1)),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                Modifier.fillMaxWidth(frac).height(8.dp).clip(RoundedCornerShape(4.dp)).background(color),
            )
        }
    }
}

@Composable
internal fun DiscountBreak(d: DiscountBreakdownRow) {
    // A total of zero or less shows the hint and returns before the chart is built.
    if (d.total <= 0) {
        EmptyHint("Tidak ada potongan diskon pada periode ini")
        return
    }
    // Zero parts are filtered out because Compose rejects a weight of zero or less; they also drop
    // out of the legend.
    val parts = listOf(
        Triple("Voucher", d.voucher, Color(0xFF2563EB)),
        Triple("Promo", d.promo, PosColor.green),
        Triple("Diskon Item", d.item, Color(0xFFF59E0B)),
    ).filter { it.second > 0 }
    Text(Fmt.rupiah(d.total), color = PosColor.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text("Total potongan diberikan", color = PosColor.muted, fontSize = 11.sp)
    Spacer(Modifier.height(12.dp))
    // Proporsi horizontal.
    Row(
        Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(6.dp)),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment's width is its amount's share of the sum of the shown parts; for example
        // voucher 30,000 and item 10,000 split the bar 3:1.
        parts.forEach { (_, v, col) ->
            Box(Modifier.weight(v.toFloat()).fillMaxWidth().height(12.dp).background(col))
        }
    }
    Spacer(Modifier.height(12.dp))
    parts.forEach { (name, v, col) ->
        Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(11.dp).clip(RoundedCornerShape(3.dp)).background(col))
            Spacer(Modifier.width(8.dp))
            Text(name, color = PosColor.ink, fontSize = 12.sp, modifier = Modifier.weight(1f))
            Text(Fmt.rupiah(v), color = PosColor.mutedInk, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
internal fun GroupDonut(rows: List<GroupSalesRow>) {
    // Forced to at least 1 so the sweep and percentage divisions never divide by zero.
    val total = rows.sumOf { it.total }.coerceAtLeast(1L)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.size(120.dp)) {
                // The arc is inset by half the stroke on each side, so the thick ring stays inside
                // the 120 dp canvas instead of being cut at its edge.
                val stroke = 22.dp.toPx()
                // Drawing starts at -90 degrees, the top of the circle, and each arc begins where
                // the previous one ended.
                var start = -90f
                rows.forEachIndexed { i, r ->
                    val sweep = r.total.toFloat() / total * 360f
                    drawArc(
                        color = chartPalette[i % chartPalette.size],
                        startAngle = start,
                        sweepAngle = sweep,
                        useCenter = false,
                        topLeft = Offset(stroke / 2, stroke / 2),
                        size = Size(size.width - stroke, size.height - stroke),
                        style = Stroke(stroke),
                    )
                    start += sweep
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(Fmt.ribuan(total), color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("total", color = PosColor.muted, fontSize = 10.sp)
            }
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            rows.forEachIndexed { i, r ->
                val pct = r.total * 100.0 / total
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(11.dp).clip(CircleShape)
                            .background(chartPalette[i % chartPalette.size]),
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            r.groupName, color = PosColor.ink, fontSize = 12.sp,
                            fontWeight = FontWeight.Medium, maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(Fmt.rupiah(r.total), color = PosColor.muted, fontSize = 10.sp)
                    }
                    Text("${pct.toInt()}%", color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * Builds the comparison label and flags shown under a big stat card. The second argument to Delta
 * is read back as up and the third as neutral.
 */
internal fun deltaOf(cur: Long, prev: Long): Delta {
    // With no earlier value a percentage is undefined: any current value is shown as "Baru" and
    // counts as up, while zero is a neutral "0%".
    if (prev <= 0L) return Delta(if (cur > 0) "Baru vs periode lalu" else "0% vs periode lalu", cur > 0, cur <= 0)
    // Example: cur 150,000 against prev 120,000 gives 25.0, shown as "+25,00% vs periode lalu" and
    // flagged up.
    val pct = (cur - prev) * 100.0 / prev
    // Only positive changes get an explicit plus; a negative value already carries its minus sign
    // from the format.
    val sign = if (pct > 0) "+" else ""
    val s = "%.2f".format(idLocale, pct)
    // The decimal point is shown as a comma. Equal values give exactly 0.0, which is flagged both
    // up and neutral.
    return Delta("${sign}${s.replace('.', ',')}% vs periode lalu", pct >= 0, pct == 0.0)
}

/**
 * Day format used by prevRange to read and write the range bounds.
 */
internal val dayFmtDash = SimpleDateFormat("yyyy-MM-dd", idLocale)

/** Rentang periode yang SETARA sebelum [from, to) (lama sama, segera sebelumnya; `to` tidak termasuk). */
private fun prevRange(from: String, to: String): Pair<String, String> {
    val df = dayFmtDash
    val f = runCatching { df.parse(from) }.getOrNull() ?: return from to to
    val t = runCatching { df.parse(to) }.getOrNull() ?: return from to to
    val days = ((t.time - f.time) / 86_400_000L)
    // Ranges are half-open like the report SQL (to is excluded), so the previous range ends on
    // from itself: for D to D+7 (seven days) that is D.
    val cal = Calendar.getInstance().apply { time = f }
    val pTo = df.format(cal.time)
    // Stepping back the same number of days gives the start: D-7 in the example, so both ranges
    // cover seven days.
    cal.add(Calendar.DAY_OF_MONTH, -days.toInt())
    val pFrom = df.format(cal.time)
    return pFrom to pTo
}
