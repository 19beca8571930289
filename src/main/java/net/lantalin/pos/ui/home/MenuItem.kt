/*
 * One home menu entry, tying a label and icon to a MenuTarget.
 */
package net.lantalin.pos.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItem(
    val label: String,
    val icon: ImageVector,
    val target: MenuTarget,
    val ownerOnly: Boolean = false,
)
