/*
 * Callback that forwards the given DraftEntity to the view model's deleteDraft.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.DraftEntity

class DeleteDraft(private val vm: PosViewModel) : (DraftEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.DraftEntity) {
        vm.deleteDraft(it)
    }
}
