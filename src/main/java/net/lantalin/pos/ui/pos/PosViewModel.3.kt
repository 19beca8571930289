/*
 * Holds the point-of-sale cart screen state in one StateFlow. Every change, whether a voucher, a
 * tebus pick or freshly loaded promos, copies the current state and sends it through recalc.
 * recalc rebuilds the shown lines and the totals, so lines and totals stay consistent with the
 * inputs. Promos come from the repository in a coroutine, and the merge is done against the latest
 * state after the fetches finish.
 */
package net.lantalin.pos.ui.pos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Pricing

class PosViewModel(private val repo: PosRepository) : ViewModel() {
    var isOwner: Boolean = false
    private val _state = MutableStateFlow(PosUiState())
    val state: StateFlow<PosUiState> = _state.asStateFlow()
    private val kasirNameState = MutableStateFlow("")

    var kasirName: String = ""
        set(value) {
            field = value
            // Mirrors the name into kasirNameState so the private flow always holds the same value
            // as the property.
            kasirNameState.value = value
        }

    var kasirId: String = ""

    fun applyVoucher(id: String) {
        // An id that is not in the loaded vouchers leaves the state untouched.
        val v = _state.value.vouchers.firstOrNull { it.id == id } ?: return
        _state.value = recalc(
            _state.value.copy(voucherTotal = v.amount, voucherCode = v.code, voucherId = v.id),
        )
    }

    fun clearVoucher() {
        _state.value = recalc(
            _state.value.copy(voucherTotal = 0L, voucherCode = null, voucherId = null),
        )
    }

    /** Rebuilds the shown lines (raw + BXGY bonus + valid tebus picks) and recomputes the totals. */
    private fun recalc(s: PosUiState): PosUiState {
        val raws = s.rawLines
        // Bonus lines are derived again on every recalc and are never stored as raw lines.
        val bonus = buildBonusLines(raws, s.bxgyPromos)
        // A tebus pick stays only while its offer exists and one of the offer's trigger SKUs is in the cart.
        val tebusRaws = s.tebusPicks.filter { tp ->
            val o = s.tebusOffers.firstOrNull { "tebus:" + it.id == tp.id }
                ?: return@filter false
            o.triggerSkus.any { sku -> raws.any { it.sku == sku } }
        }
        // The shown order is raw lines first, then bonus lines, then tebus lines.
        val allLines = raws + bonus + tebusRaws
        // Qty promos are counted on the raw cart lines only.
        val qtyPromoAmount = s.qtyPromos.sumOf { p ->
            val targetRawLines = raws.filter { it.sku in p.targetSkus }
            if (targetRawLines.isEmpty()) return@sumOf 0L
            val totalTargetQty = targetRawLines.sumOf { it.qty }
            // Each line's cost is truncated to whole units: a quantity of 2.5 at price 999 gives
            // 2497.5, which becomes 2497.
            val qtyPayAmount = targetRawLines.sumOf { (it.qty * it.price).toLong() }
            p.amount(totalTargetQty, qtyPayAmount)
        }
        return s.copy(lines = allLines,
            totals = Pricing.compute(
                allLines.map {
                    Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon)
                },
                qtyPromoAmount, s.voucherTotal, taxPercent = s.taxPercent,
                taxType = s.taxType,
            ),
            tebusPicks = tebusRaws)
    }

    /** Auto-compose bonus lines: every full buyQty of the trigger SKU gives getQty of the reward for free. */
    private fun buildBonusLines(raw: List<CartLineEntity>, promos: List<PosRepository.ActiveBxgy>): List<CartLineEntity> {
        return promos.mapNotNull { p ->
            val bought = raw.filter { it.sku == p.triggerSku }.sumOf { it.qty }
            // The buyQty guard also keeps the division on the next line from dividing by zero.
            if (p.buyQty <= 0.0 || bought < p.buyQty) return@mapNotNull null
            // Example with buy 2, get 1 and a bought quantity of 5: floor(2.5) gives 2 times, so 2
            // free units.
            val times = Math.floor(bought / p.buyQty)
            val free = p.getQty * times
            // The reward line is priced at 0, and its id is "bonus:" plus the promo id, so there
            // is one line per promo.
            if (free <= 0.0) null else CartLineEntity(
                "bonus:" + p.id, null, p.rewardSku,
                p.rewardName, p.rewardUnit, p.rewardIsi, free,
                0L, 0L, 9000,
            )
        }
    }

    /** Loads the team's active qty, BXGY and tebus promos, then recalculates the cart. */
    private fun loadQtyPromos(): Job = viewModelScope.launch {
        val tid = _state.value.teamId
        val qtyPromos = repo.activeQtyPromos(tid)
        val bxgyPromos = repo.activeBxgyPromos(tid)
        val tebusOffers = repo.activeTebusOffers(tid)
        // The state is read again after the three suspending fetches, so cart edits made while
        // they ran are kept.
        _state.value = recalc(_state.value.copy(
            qtyPromos = qtyPromos,
            bxgyPromos = bxgyPromos,
            tebusOffers = tebusOffers,
        ))
    }

    /** Ambil 1 tebus murah: tambah baris baru, atau inkremen qty-nya selama di bawah maxQty. */
    fun addTebus(offerId: String) {
        val s = _state.value
        val offer = s.tebusOffers.firstOrNull { it.id == offerId } ?: return
        val key = "tebus:" + offer.id
        val existing = s.tebusPicks.firstOrNull { it.id == key }
        val picks = when {
            existing == null ->
                s.tebusPicks + CartLineEntity(key, null, offer.tebusSku, offer.tebusName,
                    offer.tebusUnit, offer.tebusIsi, 1.0, offer.tebusPrice, 0L, 9500)
            // At the cap the function returns early and does not recalc.
            existing.qty >= offer.maxQty -> return  // sudah di batas-qty
            else -> s.tebusPicks.map { if (it.id == key) it.copy(qty = it.qty + 1) else it }
        }
        _state.value = recalc(s.copy(tebusPicks = picks))
    }

    /** Ubah qty satu tebus pick sebesar [delta], dibatasi maxQty offer-nya; qty ≤ 0 menghapus baris. */
    private fun tebusDelta(line: CartLineEntity, delta: Double) {
        val s = _state.value
        val offer = s.tebusOffers.firstOrNull { "tebus:" + it.id == line.id }
        // A pick whose offer is no longer loaded has no upper limit.
        val max = offer?.maxQty ?: Double.MAX_VALUE
        val picks = s.tebusPicks.mapNotNull {
            if (it.id != line.id) it
            else {
                // Only the upper bound is clamped. With a quantity of 1 and a delta of -1, q
                // becomes 0 and the line is removed.
                val q = (it.qty + delta).coerceAtMost(max)
                if (q <= 0.0) null else it.copy(qty = q)
            }
        }
        _state.value = recalc(s.copy(tebusPicks = picks))
    }

}
