/*
 * Shows the customer groups from the repository's team flow and lets the user add, rename or
 * delete them. Three remembered values drive it: formTarget holds the group the form works on (null
 * means a new one), showForm toggles the GroupForm dialog, and deleteTarget holds the group awaiting
 * confirmation. Each dialog is emitted whenever its state is set, and its callbacks clear that
 * state and launch repository writes in the screen's coroutine scope before showing a snackbar.
 * The list only renders what teamsFlow emits and is never changed locally after a write.
 */
package net.lantalin.pos.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import net.lantalin.pos.data.db.TeamEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

@Composable
fun CustomerGroupsScreen(repo: PosRepository, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Starts from an empty list, so nothing is shown until the flow's first emission.
    val teams by repo.teamsFlow().collectAsState(emptyList())
    val formTarget = remember { mutableStateOf<TeamEntity?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<TeamEntity?>(null) }

    // Confirmation before removing the selected group
    deleteTarget.value?.let { t ->
        ConfirmDialog(
            "Hapus kelompok?",
            "${t.name} akan dihapus.",
            onDismiss = { deleteTarget.value = null },
            onConfirm = {
                val id = t.id
                deleteTarget.value = null
                // The dialog closes at once; the delete uses the id copied from t, and a refusal
                // (default group, group still in use) is shown instead of the success text.
                scope.launch { deleteTeamAndNotify(repo, id, snackbar) }
            }
        )
    }

    if (showForm.value) {
        // The form receives the current formTarget, and dismissing it only hides it without
        // writing anything. A null formTarget saves a new group, a tapped row renames that group;
        // the dialog is hidden only after the write succeeds.
        GroupForm(formTarget.value, { showForm.value = false }) { name ->
            scope.launch { saveTeamAndNotify(repo, formTarget, name, snackbar, showForm) }
        }
    }

    Scaffold(
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                // formTarget is cleared first so a group opened earlier from a row isn't edited again
                // by the add button.
                Button(onClick = OpenNewFormAction(formTarget, showForm), modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(Icons.Default.Add, null); Text("Tambah Kelompok", fontWeight = FontWeight.Bold)
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = PosColor.bg
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader(title = "Kelompok Pelanggan", onBack = onBack)
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Tapping a row opens the form for that group, while the delete icon only sets
                // deleteTarget and leads to the confirmation dialog.
                items(teams.size, key = ItemKeyAt(TeamIdSelector, teams), contentType = ItemContentTypeAt(NullContentType, teams)) { i ->
                    val t = teams[i]
                    Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp))
                        .clickable(onClick = EditTeamAction(t, formTarget, showForm)).padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(t.name, Modifier.weight(1f), color = PosColor.ink, fontWeight = FontWeight.SemiBold)
                        IconButton(onClick = DeleteTeamAction(t, deleteTarget)) { Icon(Icons.Default.Delete, "Hapus") }
                    }
                }
            }
        }
    }
}

@Composable
private fun GroupForm(t: TeamEntity?, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // remember has no key, so the start value is taken once per appearance; because the form
    // leaves composition whenever showForm is false, each opening starts again from t's name or
    // from empty.
    var name by remember { mutableStateOf(t?.name ?: "") }
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(if (t == null) "Kelompok Baru" else "Edit Kelompok",
                color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(name, { name = it }, modifier = Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("Nama Kelompok") }, shape = RoundedCornerShape(12.dp))
            // Empty or whitespace-only names are ignored and the dialog stays open; other names
            // are passed untrimmed, so " VIP " is saved with its spaces.
            Button(onClick = { if (name.isNotBlank()) onSave(name) },
                modifier = Modifier.fillMaxWidth().height(46.dp), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary)) {
                Text("Simpan", fontWeight = FontWeight.Bold)
            }
        }
    }
}
