/*
 * Keeps only the digits of each edited text in the earn-per state, so "1.500" is stored as "1500".
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

class LoyaltyEarnPerFilter(private val earnPer: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        earnPer.value = v.filter { it.isDigit() }
    }
}
