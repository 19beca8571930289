/*
 * Supplier master screen: a searchable list with edit and delete links on each card, a bottom
 * button that opens the form for a new supplier, and a confirmation before deleting. It follows
 * CustomersScreen: the query, formTarget (null = new supplier), showForm and deleteTarget states
 * live here, and the list and messages come from SupplierViewModel.
 */
package net.lantalin.pos.ui.supplier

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import net.lantalin.pos.data.db.SupplierEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.common.ConfirmDialog
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * The view model and its two flows are the data side, and the four remembered states are the
 * screen side. remember keeps the local states across recompositions, but they are reset whenever
 * the screen leaves composition and is shown again.
 */
@Composable
fun SupplierScreen(repo: PosRepository, onBack: () -> Unit) {
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory built around repo is only used the first time.
    val vm: SupplierViewModel = viewModel(factory = SupplierViewModel.Factory(repo))
    // The list and message are read as Compose state, so every new value emitted by the view model
    // recomposes the screen.
    val suppliers by vm.suppliers.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val query = remember { mutableStateOf("") }
    // Holds the supplier whose form is open; it is read again when Simpan is pressed, not captured
    // when the form opens.
    val formTarget = remember { mutableStateOf<SupplierEntity?>(null) }
    val showForm = remember { mutableStateOf(false) }
    // A non-null value is what shows the delete confirmation; clearing it hides the dialog.
    val deleteTarget = remember { mutableStateOf<SupplierEntity?>(null) }

    // The effect is keyed on message, so each new non-null message restarts it. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is consumeMessage
    // called. If another message arrives first, this run is cancelled before it reaches
    // consumeMessage.
    LaunchedEffect(message) {
        message?.let {
            snackbar.showSnackbar(it)
            vm.consumeMessage()
        }
    }

    // The form is only in composition while showForm is true. Its remembered fields are dropped
    // when it closes, so the next opening starts again from formTarget.
    if (showForm.value) {
        // The same hide object is used as the dialog's dismiss handler and is also handed to
        // vm.save, so the view model decides when to close the form after saving.
        val hide = SupplierScreenHideForm(showForm)
        // The id is formTarget.value?.id, so a form opened for a new supplier passes null and an
        // edit passes the existing supplier's id.
        SupplierForm(formTarget.value, hide) { name, phone, address ->
            vm.save(formTarget.value?.id, name, phone, address, hide)
        }
    }

    // Confirming calls vm.delete with the captured supplier's id and then clears deleteTarget.
    // Dismissing only clears it, so nothing is deleted.
    deleteTarget.value?.let { s ->
        ConfirmDialog(
            title = "Hapus supplier?",
            message = s.name,
            onDismiss = { deleteTarget.value = null },
            onConfirm = { vm.delete(s.id); deleteTarget.value = null },
        )
    }

    // The add button sits in the bottomBar, outside the scrolling list, so it stays visible
    // however long the list is. The snackbar host is tied to the same state used by the message
    // effect.
    Scaffold(
        containerColor = PosColor.bg,
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(Color.White).padding(16.dp)) {
                // The click handler receives both formTarget and showForm, the two states that
                // decide whether the form opens and for which supplier.
                Button(
                    onClick = SupplierScreenAddAction(formTarget, showForm),
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(PosColor.primary),
                ) { Text("+ Tambah Supplier", fontWeight = FontWeight.Bold) }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            AppHeader("Supplier", onBack)
            // The field shows query.value, and its change handler is given both vm and query. The
            // list below is always vm.suppliers, never filtered here.
            OutlinedTextField(
                value = query.value,
                onValueChange = SupplierSearchChange(vm, query),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                singleLine = true,
                placeholder = { Text("Cari supplier") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                shape = RoundedCornerShape(12.dp),
            )
            // The placeholder appears whenever the view model's list is empty, including when a
            // search matches nothing.
            if (suppliers.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(top = 40.dp), contentAlignment = Alignment.TopCenter) {
                    Text("Belum ada supplier", color = PosColor.muted, fontSize = 13.sp)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are addressed by index. The key lookup is built over the same
                    // suppliers list, and LazyColumn throws if two items produce the same key, so
                    // keys must be unique across the list.
                    items(
                        suppliers.size,
                        key = SupplierItemKeyLookup(SupplierIdSelector, suppliers),
                        contentType = SupplierItemContentTypeLookup(SupplierItemsNullContentType, suppliers),
                    ) { i ->
                        val s = suppliers[i]
                        Column(
                            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(14.dp)).padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            Text(s.name, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // listOfNotNull drops null fields before joining. For example, phone
                            // "0812" with address null shows "0812", and both null gives an empty
                            // line.
                            Text(listOfNotNull(s.phone, s.address).joinToString(" · "), color = PosColor.muted, fontSize = 12.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                                Text(
                                    "Edit", color = PosColor.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable(onClick = SupplierEditAction(s, formTarget, showForm)),
                                )
                                // The delete handler gets the card's supplier and deleteTarget,
                                // the state that opens the confirmation.
                                Text(
                                    "Hapus", color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable(onClick = SupplierDeleteAction(s, deleteTarget)),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Form tambah/edit supplier; fields start from [supplier] (or empty) each time it opens. */
@Composable
private fun SupplierForm(supplier: SupplierEntity?, onDismiss: () -> Unit, onSave: (String, String, String) -> Unit) {
    // remember has no key, so these start values are taken once, when the form enters composition.
    // The ?: "" turns a null phone or address into an empty field.
    val name = remember { mutableStateOf(supplier?.name ?: "") }
    val phone = remember { mutableStateOf(supplier?.phone ?: "") }
    val address = remember { mutableStateOf(supplier?.address ?: "") }
    // Tapping outside the dialog or pressing back calls onDismiss, which here is the screen's hide
    // object.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(18.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The title depends only on whether a supplier was passed in: null means a new
            // supplier.
            Text(
                if (supplier == null) "Supplier Baru" else "Edit Supplier",
                color = PosColor.ink, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
            OutlinedTextField(
                value = name.value, onValueChange = SupplierFormNameChange(name), modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("Nama") }, shape = RoundedCornerShape(12.dp),
            )
            // KeyboardType.Phone only changes which keyboard is offered. It does not stop other
            // characters from being typed or pasted.
            OutlinedTextField(
                value = phone.value, onValueChange = SupplierFormPhoneChange(phone), modifier = Modifier.fillMaxWidth(),
                singleLine = true, label = { Text("No. HP") }, shape = RoundedCornerShape(12.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // Unlike the two fields above, this one is not singleLine, so a long address wraps
            // onto more lines.
            OutlinedTextField(
                value = address.value, onValueChange = SupplierFormAddressChange(address), modifier = Modifier.fillMaxWidth(),
                label = { Text("Alamat") }, shape = RoundedCornerShape(12.dp),
            )
            // The save handler gets the three state holders rather than their current strings, so
            // it can read whatever is typed at the moment of the click.
            Button(
                onClick = SupplierFormSaveAction(onSave, name, phone, address),
                modifier = Modifier.fillMaxWidth().height(46.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(PosColor.primary),
            ) { Text("Simpan", fontWeight = FontWeight.Bold) }
        }
    }
}
