/*
 * Wraps the footer-code chips in a titled card that forms one lazy-list row, passing the same
 * state through.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PrintSettingsFooterCodeItem(
    private val footerCode: MutableState<String>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
      CardBox("Kode di Kaki Struk") { FooterCodeOptions(footerCode)() }
}
}
