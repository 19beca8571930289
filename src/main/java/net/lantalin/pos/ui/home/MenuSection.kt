/*
 * A titled, ordered group of MenuItem entries for the home menu.
 */
package net.lantalin.pos.ui.home

data class MenuSection(val title: String, val items: List<MenuItem>)
