/*
 * Keeps only the digit characters of typed quota text, so "1a2" is stored as "12".
 */
package net.lantalin.pos.ui.promo

import androidx.compose.runtime.MutableState

internal class QuotaChangeHandler(
    private val quotaTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        quotaTextState.value = value.filter(Char::isDigit)
    }
}
