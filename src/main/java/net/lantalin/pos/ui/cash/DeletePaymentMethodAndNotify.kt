/*
 * Deletes a payment method by id, then shows a confirmation; if the delete throws, no snackbar
 * appears and the exception reaches the caller.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.repo.PosRepository

suspend fun deletePaymentMethodAndNotify(
  repo: PosRepository,
  entity: PaymentMethodEntity,
  snackbar: SnackbarHostState,
) {
  repo.deletePaymentMethod(entity.id)
  snackbar.showSnackbar("Dihapus")
}
