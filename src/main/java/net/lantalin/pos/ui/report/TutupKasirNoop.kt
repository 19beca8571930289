/*
 * Empty () -> Unit callback; invoking it changes no state.
 */
package net.lantalin.pos.ui.report

internal object TutupKasirNoop : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
