/*
 * Callback that takes a DraftEntity and passes that entity to restoreDraft unchanged.
 */
package net.lantalin.pos.ui.pos

import net.lantalin.pos.data.db.DraftEntity

class RestoreDraft(private val vm: PosViewModel) : (DraftEntity) -> Unit {
    override fun invoke(it: net.lantalin.pos.data.db.DraftEntity) {
        vm.restoreDraft(it)
    }
}
