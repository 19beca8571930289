/*
 * Stores each incoming string as the start value as-is; no date parsing or validation happens
 * here.
 */
package net.lantalin.pos.ui.promo

internal class PromoTebusStartSetter(
    private val start: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
  override fun invoke(it: String) {
    start.value = it
  }
}
