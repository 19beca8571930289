/*
 * Shows the style editor card for the store name and writes each edited style straight back into
 * the shared name state.
 */
package net.lantalin.pos.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import net.lantalin.pos.data.print.ReceiptDoc

// ───── Pengaturan Style Struk ─────

internal class PrintSettingsStyleItem(
    private val styleDelegate: MutableState<ReceiptDoc.TextStyle>,
    private val label: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The setter lambda is remembered, so the same instance is kept across recompositions.
        StyleCard(
            label,
            styleDelegate.value,
            remember { { it: ReceiptDoc.TextStyle -> styleDelegate.value = it } },
        )
    }
}
