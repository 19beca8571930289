/*
 * Callback that captures a Context at construction and passes it, together with the draft it is
 * invoked with, to printDraft.
 */
package net.lantalin.pos.ui.pos

import android.content.Context
import net.lantalin.pos.data.db.DraftEntity

class PrintDraft(private val vm: PosViewModel, private val context: Context) : (DraftEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.DraftEntity) {
        vm.printDraft(context, it)
    }
}
