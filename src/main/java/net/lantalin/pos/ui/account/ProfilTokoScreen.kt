/*
 * Store profile for the receipt header: name, address, phone and the receipt footer, as the
 * repository stores them (storeProfile / saveStoreProfile).
 */
package net.lantalin.pos.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.ui.product.AppHeader
import net.lantalin.pos.ui.theme.PosColor

/**
 * Edits the four profile texts in local state. They start empty, are filled once from
 * storeProfile, and the save button writes all four back together.
 */
@Composable
fun ProfilTokoScreen(repo: PosRepository, onBack: () -> Unit) {
    // A save still running when the screen leaves composition is cancelled with this scope.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // These use plain remember, so after the activity is recreated these states and the
    // LaunchedEffect start over and the fields reload from the repository.
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var footer by remember { mutableStateOf("") }
    // Keyed on Unit, it runs once per entry into composition. Until storeProfile returns the
    // fields are empty, and text typed before then is replaced by the loaded values.
    LaunchedEffect(Unit) {
        val p = repo.storeProfile()
        name = p.name; address = p.address; phone = p.phone; footer = p.footer
    }

    Box(Modifier.fillMaxSize().background(PosColor.bg)) {
        Column(Modifier.fillMaxSize()) {
            AppHeader("Profil Toko", onBack)
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each field writes straight to its own state; nothing is trimmed or checked
                // before saving.
                ProfileField("Nama toko", name) { name = it }
                ProfileField("Alamat", address) { address = it }
                ProfileField("No. telepon", phone) { phone = it }
                ProfileField("Catatan kaki struk", footer) { footer = it }
                Button(
                    onClick = {
                        scope.launch {
                            // Passes the four values exactly as typed, empty strings included.
                            repo.saveStoreProfile(name, address, phone, footer)
                            // Shown only after saveStoreProfile returns; showSnackbar suspends
                            // until the message is dismissed or times out.
                            snackbar.showSnackbar("Profil toko tersimpan")
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
                    content = ProfilTokoScreenLambdas.saveButtonLabel,
                )
            }
        }
        // Declared after the Column so it draws over it, aligned to the bottom.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Stateless: it shows value and reports edits through onChange, so the caller's state must be
 * updated for typed text to appear.
 */
@Composable
private fun ProfileField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) },
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
    )
}
