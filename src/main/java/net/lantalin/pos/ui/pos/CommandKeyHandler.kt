/*
 * Maps Android key codes to point-of-sale commands. It reads the live cart lines and the selected
 * row index, and sets the help and clear-confirmation flags it shares with the screen. It returns
 * true when a command ran, and false when the key is unmapped or a guard such as an empty cart
 * fails.
 */
package net.lantalin.pos.ui.pos

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import net.lantalin.pos.data.db.CartLineEntity

internal class CommandKeyHandler(private val vm: PosViewModel, private val linesRef: State<List<CartLineEntity>>, private val showHelp: MutableState<Boolean>, private val cartSel: MutableState<Int>, private val confirmClear: MutableState<Boolean>) : (Int) -> Boolean {
    override fun invoke(code: Int): Boolean {
            when (code) {
                // Saving a draft needs at least one line, so an empty cart leaves the key
                // unhandled; checkout and clear use the same guard.
                KeyEvent.KEYCODE_D -> { if (linesRef.value.isEmpty()) return false; vm.saveDraft() }
                // Price editing needs a selected row and the owner check. A selection of -1 makes
                // getOrNull give null, and either failure returns false.
                KeyEvent.KEYCODE_H -> { val l = linesRef.value.getOrNull(cartSel.value) ?: return false; if (!vm.isOwner) return false; vm.openPriceEditor(l) }
                KeyEvent.KEYCODE_P -> vm.openSheet(PosSheet.CUSTOMER)
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> { if (linesRef.value.isEmpty()) return false; vm.openSheet(PosSheet.CHECKOUT) }
                KeyEvent.KEYCODE_SLASH -> showHelp.value = true
                // Only raises the confirmation flag; the cart itself is not cleared here.
                KeyEvent.KEYCODE_K -> { if (linesRef.value.isEmpty()) return false; confirmClear.value = true }
                KeyEvent.KEYCODE_L -> vm.openSheet(PosSheet.DRAFT)
                KeyEvent.KEYCODE_S -> {
                    // Unit picking is refused when no row is selected or isSynthetic reports true
                    // for the line.
                    val l = linesRef.value.getOrNull(cartSel.value) ?: return false; if (l.isSynthetic()) return false; vm.openUnitPicker(l)
                }
                KeyEvent.KEYCODE_T -> vm.openSheet(PosSheet.ADD_CUSTOMER)
                else -> return false
            }
            return true
        }
}
