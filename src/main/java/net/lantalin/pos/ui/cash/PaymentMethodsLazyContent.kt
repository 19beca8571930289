/*
 * Fills a LazyColumn with the payment-method list. An add item always comes first, followed by
 * either one empty-state item or one row per method. Being a function object, it can be handed
 * directly as a LazyColumn content block, and row drawing is delegated to PaymentMethodItemContent
 * over the same list.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.foundation.lazy.LazyListScope
import net.lantalin.pos.data.db.PaymentMethodEntity

internal class PaymentMethodsLazyContent(
    private val methods: List<PaymentMethodEntity>,
    private val onAdd: () -> Unit,
    private val onEdit: (PaymentMethodEntity) -> Unit,
    private val onDelete: (PaymentMethodEntity) -> Unit,
    private val accountName: Map<String, String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { PaymentMethodAddButton(onAdd)() }
        if (methods.isEmpty()) {
            lazyColumn.item { EmptyPaymentMethodsItem() }
        } else {
            // Keys rows by id so each row keeps its state when the list changes, and ids must be
            // unique within methods because Compose rejects duplicate keys.
            lazyColumn.items(
                count = methods.size,
                key = { index -> methods[index].id },
                contentType = { null },
                itemContent = PaymentMethodItemContent(
                    items = methods,
                    onEdit = onEdit,
                    onDelete = onDelete,
                    accountName = accountName
                )
            )
        }
    }
}
