/*
 * A callback that puts the shared form state into create mode.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.TeamEntity

// Membuka form kosong untuk menambah kelompok baru.
class OpenNewFormAction(private val formTarget: MutableState<TeamEntity?>, private val showForm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // This is cleared so that no previously edited team pre-fills the form.
        formTarget.value = null
        showForm.value = true
    }
}
