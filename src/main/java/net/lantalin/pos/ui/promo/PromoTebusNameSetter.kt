/*
 * Copies each incoming string into the shared name state unchanged, with no trimming or checks.
 */
package net.lantalin.pos.ui.promo

internal class PromoTebusNameSetter(
    private val name: androidx.compose.runtime.MutableState<String>
) : Function1<String, Unit> {
  override fun invoke(it: String) {
    name.value = it
  }
}
