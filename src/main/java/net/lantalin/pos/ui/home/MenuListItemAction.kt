/*
 * Binds one MenuItem to onMenu, so invoking it routes to that item's target.
 */
package net.lantalin.pos.ui.home

internal class MenuListItemAction(
    private val onMenu: (MenuTarget) -> Unit,
    private val item: MenuItem,
) : () -> Unit {
    override fun invoke() {
        onMenu(item.target)
    }
}
