/*
 * A no-argument callback that clears the keyword by passing an empty string to onKeyword.
 */
package net.lantalin.pos.ui.pos.components

internal class InlineSearchBarClear (
    private val onKeyword: (String) -> Unit,
) : () -> Unit {
    override fun invoke() { onKeyword("") }
}
