/*
 * Wraps onMenu as a no-argument callback that always opens MenuTarget.Dashboard.
 */
package net.lantalin.pos.ui.home

internal class BerandaDashboardShortcutAction(
    private val onMenu: (MenuTarget) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onMenu(MenuTarget.Dashboard)
    }
}
