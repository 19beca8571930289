/*
 * Renders a white card where the user types a serial and starts activation through the view model,
 * which gets the trimmed serial with the fingerprint and device info supplied by the caller. The
 * serial text lives in the caller's MutableState, so each edit rewrites that shared value and the
 * button reads it only at click time. The busy flag in the LicenseUi state both disables the
 * button and replaces its label with a spinner. A fixed info row below says that activation needs
 * an internet connection and that the app then runs offline.
 */
package net.lantalin.pos.ui.license

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.theme.PosColor

/**
 * The LazyItemScope receiver limits calls to a lazy list item block, though the body uses none of
 * that scope's members.
 */
@Composable
fun LazyItemScope.LicenseSerialItem(
    serial: MutableState<String>,
    ui: State<LicenseUi>,
    viewModel: LicenseViewModel,
    fingerprint: String,
    deviceInfo: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Aktivasi Serial", color = PosColor.ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)

        // Every edit replaces the whole value with its uppercase form, so "ab 12 " is stored as
        // "AB 12 ". Spaces are kept here and are only stripped when the button is pressed.
        OutlinedTextField(
            value = serial.value,
            onValueChange = { serial.value = it.uppercase() },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Serial Number") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )

        // trim() removes leading and trailing spaces, so " AB12 " is sent as "AB12". A blank field
        // is passed on as an empty string, because this card does no check of its own.
        Button(
            onClick = {
                viewModel.activate(
                    serial = serial.value.trim(),
                    fingerprint = fingerprint,
                    deviceInfo = deviceInfo,
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            enabled = !ui.value.busy,
            colors = ButtonDefaults.buttonColors(
                containerColor = PosColor.primary,
            ),
        ) {
            // The 18dp spinner fits inside the 48dp button, so the button keeps its size when it
            // switches between the spinner and the text.
            if (ui.value.busy) {
                androidx.compose.material3.CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = Color.White,
                )
            } else {
                Text("Aktivasi", fontWeight = FontWeight.Bold)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xFFEFF6FF), shape = RoundedCornerShape(12.dp))
                .border(
                    width = 1.dp,
                    color = Color(0xFFBFDBFE),
                    shape = RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null contentDescription makes screen readers skip the icon, and the text beside it
            // carries the message.
            Icon(
                imageVector = Icons.Filled.Wifi,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(0xFF2563EB),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "Butuh koneksi internet saat aktivasi. Setelah aktif, aplikasi berjalan offline.",
                color = Color(0xFF1D4ED8),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
            )
        }
    }
}
