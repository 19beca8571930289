/*
 * Deletes a team through the repository and shows a snackbar with either a fixed success text or
 * the failure's own message.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.material3.SnackbarHostState

import net.lantalin.pos.data.repo.PosRepository

/**
 * Menghapus kelompok lalu menampilkan hasilnya di snackbar.
 */
suspend fun deleteTeamAndNotify(repo: PosRepository, id: String, snackbar: SnackbarHostState) {
    repo.deleteTeam(id)
        .onSuccess { snackbar.showSnackbar("Kelompok dihapus") }
        .onFailure { snackbar.showSnackbar(it.message ?: "Gagal") }
}
