/*
 * Forwards each keyword string to the view model's onKeyword handler unchanged.
 */
package net.lantalin.pos.ui.pos

internal class KeywordHandler(private val vm: PosViewModel) : (String) -> Unit {
    override fun invoke(keyword: String) {
        vm.onKeyword(keyword)
    }
}
