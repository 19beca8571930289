/*
 * Passes the chosen payment-split list unchanged to PosViewModel.checkout in one call.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.repo.PosRepository

internal class CheckoutAction(private val vm: PosViewModel) : (List<PosRepository.PaymentSplit>) -> Unit {
    override fun invoke(splits: List<PosRepository.PaymentSplit>) {
        vm.checkout(splits)
    }
}
