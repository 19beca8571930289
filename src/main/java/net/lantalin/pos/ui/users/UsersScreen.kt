/*
 * User accounts screen (owner only): lists owners and cashiers with the signed-in one marked, adds
 * and edits them through one form (username fixed once created, a blank PIN keeps the old one) and
 * deletes after a confirmation. The repository refuses a taken username and the loss of the last
 * owner; UsersViewModel turns every outcome into a snackbar message.
 */
package net.lantalin.pos.ui.users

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Form, delete confirmation and list all read the three remembered holders below: editing is the
 * user the form was opened for (null for a new one), showForm decides whether the form is
 * composed, and deleteTarget is the user waiting for confirmation. The callbacks built further
 * down receive these holders rather than their values, so they read and change the same state.
 */
@Composable
fun UsersScreen(repo: PosRepository, currentUserId: String?, onBack: () -> Unit) {
    // The factory hands the repository to the view model, and viewModel() keeps one instance for
    // this screen's owner across recompositions, so users and message survive them.
    val vm: UsersViewModel = viewModel(factory = UsersViewModel.Factory(repo))
    // Kept as a State rather than read with by, so UserListContent receives the holder and reads
    // the list itself.
    val users = vm.users.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val editing = remember { mutableStateOf<UserEntity?>(null) }
    val showForm = remember { mutableStateOf(false) }
    val deleteTarget = remember { mutableStateOf<UserEntity?>(null) }

    // Re-runs each time message changes and does nothing while it is null. showSnackbar suspends
    // until the snackbar leaves the screen, so consumeMessage is called only after the text was
    // shown; a new message arriving meanwhile cancels this run and starts another.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    // Composed only while showForm is true, with whatever user editing holds; leaving composition
    // drops the form's typed fields, so each opening starts again from editing's values.
    if (showForm.value) UserForm(editing.value, HideFormAction(showForm), UserFormSubmitAction(vm, editing, showForm))

    // A non-null deleteTarget shows the confirmation. Cancelling only clears it, while confirming
    // asks the view model to delete that user and then clears it, so the dialog closes either way.
    deleteTarget.value?.let { u ->
        ConfirmDialog(
            title = "Hapus pengguna?",
            message = u.name,
            onDismiss = { deleteTarget.value = null },
            onConfirm = { vm.delete(u); deleteTarget.value = null },
        )
    }

    // The add button sits in the bottom bar outside the list, so it stays visible however long the
    // list grows; messages from the effect above appear through the snackbar host.
    Scaffold(
        containerColor = PosColor.bg,
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                Button(
                    onClick = AddUserAction(editing, showForm),
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(PosColor.primary),
                ) { Text("+ Tambah Pengguna", fontWeight = FontWeight.Bold) }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // Header and list share one column inside the Scaffold's padding, so the bottom bar
            // does not cover the last card.
            AppHeader("Pengguna", UsersScreenBackAction(onBack))
            // The list body comes from UserListContent, which gets the users state, the signed-in
            // id and the three holders, so editing and deleting start from the cards.
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = UserListContent(users, currentUserId, editing, showForm, deleteTarget),
            )
        }
    }
}

/** One user: name (with "Anda" for the signed-in one), username, role and cashier code. */
@Composable
internal fun UserCard(user: UserEntity, isYou: Boolean, onEdit: () -> Unit, onDelete: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The caller decides through isYou which card is the signed-in user; that card gets "
        // (Anda)" after the name.
        Text(user.name + if (isYou) " (Anda)" else "", color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Blank parts are dropped before joining: username ani, role kasir and an empty code give
        // "@ani · Kasir". The first part always carries the @, so it is never dropped.
        Text(
            listOf("@" + user.username, roleLabel(user.role), user.code).filter { it.isNotBlank() }.joinToString(" · "),
            color = PosColor.muted, fontSize = 12.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Text(
                "Edit", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable(onClick = onEdit),
            )
            Text(
                "Hapus", color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clickable(onClick = onDelete),
            )
        }
    }
}

/**
 * Only the exact string owner maps to Owner; any other role, including an unknown or differently
 * cased one, shows as Kasir.
 */
private fun roleLabel(role: String) = if (role == "owner") "Owner" else "Kasir"

/** Form tambah/edit pengguna; onSubmit gets (name, username, pin, role, code). */
@Composable
private fun UserForm(user: UserEntity?, onDismiss: () -> Unit, onSubmit: (String, String, String, String, String) -> Unit) {
    // remember has no key, so these fields take their values from user only when the form enters
    // composition; a different user passed while the form stays open would not reset them.
    var name by remember { mutableStateOf(user?.name ?: "") }
    var username by remember { mutableStateOf(user?.username ?: "") }
    // The PIN always starts empty, also when editing, so the stored PIN never appears in the
    // field.
    var pin by remember { mutableStateOf("") }
    // New users start as kasir.
    var role by remember { mutableStateOf(user?.role ?: "kasir") }
    var code by remember { mutableStateOf(user?.code ?: "") }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                if (user == null) "Pengguna Baru" else "Edit Pengguna",
                color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            OutlinedTextField(
                value = name, onValueChange = { name = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("Nama") }, shape = RoundedCornerShape(12.dp),
            )
            // The username can be typed only for a new user; when editing, it stays as loaded.
            OutlinedTextField(
                value = username, onValueChange = { username = it }, modifier = Modifier.fillMaxWidth(),
                enabled = user == null, singleLine = true, label = { Text("Username") }, shape = RoundedCornerShape(12.dp),
            )
            // Non-digits are dropped as they are typed or pasted, so 12a4 becomes 124; no length
            // limit is applied here.
            OutlinedTextField(
                value = pin, onValueChange = { pin = it.filter(Char::isDigit) }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text(if (user == null) "PIN" else "PIN baru (kosongkan bila tetap)") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = RoundedCornerShape(12.dp),
            )
            OutlinedTextField(
                value = code, onValueChange = { code = it }, modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("Kode kasir (maks. 5)") }, shape = RoundedCornerShape(12.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per role. Tapping a chip sets role, and the chosen chip is filled with
                // the primary colour and gets white text.
                for (r in listOf("owner", "kasir")) {
                    val selected = role == r
                    Box(
                        Modifier.background(if (selected) PosColor.primary else PosColor.primarySoft, RoundedCornerShape(10.dp))
                            .clickable { role = r }.padding(horizontal = 14.dp, vertical = 9.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(roleLabel(r), color = if (selected) Color.White else PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                }
            }
            // Sends the five fields in the order name, username, pin, role, code, exactly as
            // entered; this form makes no check of its own.
            Button(
                onClick = { onSubmit(name, username, pin, role, code) },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(PosColor.primary),
            ) { Text("Simpan", fontWeight = FontWeight.Bold) }
        }
    }
}
