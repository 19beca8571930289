/*
 * Builds a no-argument callback that launches a coroutine, sends the current edit id, name and
 * account id to the repository, and reports the Result in a snackbar.
 */
package net.lantalin.pos.ui.cash

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.PaymentMethodEntity
import net.lantalin.pos.data.repo.PosRepository

class PaymentMethodsSaveAction(
  val scope: CoroutineScope,
  val repo: PosRepository,
  val editing: MutableState<PaymentMethodEntity?>,
  val name: MutableState<String>,
  val accId: MutableState<String>,
  val snackbar: SnackbarHostState,
  val showForm: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      val id = editing.value?.id
      val nameValue = name.value
      val accIdValue = accId.value

      val res = repo.savePaymentMethod(
        id,
        nameValue,
        accIdValue,
      )

      // The form closes and the edit clears before showSnackbar, which suspends until dismissed,
      // so the form closes at once.
      if (res.isSuccess) {
        showForm.value = false
        editing.value = null
        snackbar.showSnackbar("Tersimpan")
      }

      // A failure leaves the form open and shows the exception's message or a fallback.
      res.exceptionOrNull()?.let { e ->
        snackbar.showSnackbar(e.message ?: "Gagal")
      }
    }
  }
}
