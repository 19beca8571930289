/*
 * Persists a team name and reports the outcome in a snackbar; a failure leaves the form open with
 * its entry intact.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.repo.PosRepository

// Menyimpan kelompok (baru bila formTarget kosong), menutup form bila berhasil.
suspend fun saveTeamAndNotify(
    repo: PosRepository,
    formTarget: MutableState<TeamEntity?>,
    name: String,
    snackbar: SnackbarHostState,
    showForm: MutableState<Boolean>
) {
    repo.saveTeam(formTarget.value?.id, name)
        .onSuccess {
            // The form is hidden first because showSnackbar suspends until the snackbar is
            // dismissed, so the form would otherwise stay visible.
            showForm.value = false
            snackbar.showSnackbar("Kelompok tersimpan")
        }
        .onFailure { snackbar.showSnackbar(it.message ?: "Gagal menyimpan") }
}
