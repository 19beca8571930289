/*
 * Wraps a back callback as a function object that forwards each call unchanged.
 */
package net.lantalin.pos.ui.users

internal class UsersScreenBackAction(private val onBack: () -> Unit) : () -> Unit {
    override fun invoke() = onBack()
}
