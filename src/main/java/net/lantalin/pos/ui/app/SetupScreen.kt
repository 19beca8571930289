/*
 * Builds the first-run setup form: a store name, a full name, a username and a PIN, plus a
 * business type and a sales-screen layout chosen from clickable cards. All input lives in local
 * Compose state inside SetupScreen, and the private helpers only draw controls and report clicks
 * back through lambdas. Tapping the button hands the six current values to onSubmit unchanged. Any
 * error text comes from the caller and is shown just above that button. DisplayOption and
 * DisplayPreview together draw each layout choice as a small wireframe with a hand-drawn radio
 * mark.
 */
package net.lantalin.pos.ui.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.R
import net.lantalin.pos.ui.theme.PosColor

/** First-run setup form; the entered data is passed to [onSubmit]. */
@Composable
fun SetupScreen(
    error: String?,
    onSubmit: (storeName: String, name: String, username: String, pin: String, mode: String, display: String) -> Unit,
) {
    // These values are kept with remember, not rememberSaveable, so they survive recomposition but
    // are rebuilt empty when the composable leaves and re-enters composition, for example after an
    // Activity is recreated.
    var storeName by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    // Only the literal strings "retail" and "resto" are ever assigned, by the two ModeCard click
    // handlers below, and the same strings are passed to onSubmit.
    var mode by remember { mutableStateOf("retail") } // retail | resto
    // Starts as "list" to match the default "retail" mode. The values "list", "grid" and "katalog"
    // are also the kind keys that DisplayPreview branches on.
    var display by remember { mutableStateOf("list") } // list | grid | katalog

    // Layar penuh + scrollable.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PosColor.bg)
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        Logo()
        Spacer(Modifier.height(10.dp))
        Text("Selamat datang", color = PosColor.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Isi data toko untuk memulai", color = PosColor.muted, fontSize = 13.sp)
        Spacer(Modifier.height(24.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Every field is controlled: the text shown is whatever state holds, so a keystroke
            // appears only after the onChange lambda writes it back.
            Field("Nama Toko", storeName, KeyboardType.Text) { storeName = it }
            Field("Nama Lengkap", name, KeyboardType.Text) { name = it }
            Field("Username", username, KeyboardType.Text) { username = it }
            Field("PIN (minimal 4 angka)", pin, KeyboardType.NumberPassword, isPin = true) {
                // Drops non-digits and cuts the text to six characters, so pasting "12a34567"
                // leaves "123456". No lower length bound is applied here.
                pin = it.filter(Char::isDigit).take(6)
            }

            // Mode usaha.
            Text("Jenis Usaha", color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Picking a mode also resets display to that mode's default layout, retail to list
                // and resto to grid. A layout chosen before changing the mode is therefore
                // overwritten, even when the same mode card is tapped again.
                ModeCard("Retail", "Toko, minimarket", Icons.Filled.Storefront, mode == "retail", Modifier.weight(1f)) { mode = "retail"; display = "list" }
                ModeCard("Resto", "Warung, cafe", Icons.Filled.Restaurant, mode == "resto", Modifier.weight(1f)) { mode = "resto"; display = "grid" }
            }

            // Tampilan penjualan — bagaimana layar Penjualan menampilkan produk.
            Text("Tampilan Penjualan", color = PosColor.mutedInk, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Selection is exclusive because each option compares against the single display
                // string, and each click replaces it.
                DisplayOption("list", "List", "Cari produk lalu masuk keranjang. Cocok toko kelontong & grosir.", display == "list") { display = "list" }
                DisplayOption("grid", "Grid", "Kartu produk, ketuk untuk tambah. Cocok resto & menu cepat.", display == "grid") { display = "grid" }
                DisplayOption("katalog", "Katalog", "Produk tampil penuh dengan tombol keranjang. Cocok etalase berfoto.", display == "katalog") { display = "katalog" }
            }
            Text("Bisa diubah kapan saja di Pengaturan.", color = PosColor.muted, fontSize = 10.sp)
        }

        // The error area is drawn only when the caller passes a non-null message, so the spacing
        // above the button stays tight when there is no error.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            Text(error, color = PosColor.red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }

        Spacer(Modifier.height(20.dp))
        // The button is always enabled. Empty fields are sent to onSubmit as empty strings, and
        // any checking is left to the handler.
        Button(
            onClick = { onSubmit(storeName, name, username, pin, mode, display) },
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = PosColor.primary),
            content = ComposableSingletonsSetupScreen.startButtonLabel,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Mode: Standalone (offline). Sambungan ke server bisa ditambahkan nanti.",
            color = PosColor.muted,
            fontSize = 11.sp,
        )
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Wraps OutlinedTextField as a single-line, full-width input. With isPin set, the text is only
 * masked on screen; the value passed to onChange is still the plain digits.
 */
@Composable
private fun Field(label: String, value: String, keyboard: KeyboardType, isPin: Boolean = false, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        visualTransformation = if (isPin) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * Draws a selectable card whose look depends only on selected. Tapping calls onClick and changes
 * nothing by itself. The caller passes a weight modifier so the two cards share the row evenly.
 */
@Composable
private fun ModeCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val border = if (selected) PosColor.primary else PosColor.border
    val bg = if (selected) PosColor.primarySoft else Color.White
    // The background and border are applied before clickable, so the ripple and tap area cover the
    // whole rounded card, and the padding sits inside the clickable area.
    Column(
        modifier = modifier
            .background(bg, RoundedCornerShape(12.dp))
            .border(1.5.dp, border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative because the title text next to it already names the option.
        Icon(
            icon,
            contentDescription = null,
            tint = if (selected) PosColor.primary else PosColor.mutedInk,
            modifier = Modifier.size(26.dp),
        )
        Spacer(Modifier.height(6.dp))
        Text(title, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = PosColor.muted, fontSize = 10.sp)
    }
}

/** Opsi tampilan penjualan: pratinjau kecil + judul + deskripsi + radio. */
@Composable
fun DisplayOption(kind: String, title: String, subtitle: String, selected: Boolean, onClick: () -> Unit) {
    // These use the same colours as ModeCard, so a selected layout option and a selected mode look
    // alike.
    val border = if (selected) PosColor.primary else PosColor.border
    val bg = if (selected) PosColor.primarySoft else Color.White
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg, RoundedCornerShape(12.dp))
            .border(1.5.dp, border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // kind is passed through only to choose the wireframe; title and subtitle are plain text
        // and do not affect the preview.
        DisplayPreview(kind, selected)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = PosColor.muted, fontSize = 11.sp)
        }
        // The radio is two boxes: a 20 dp ring in the current border colour, plus a 10 dp filled
        // dot centred inside it that is drawn only when selected.
        Spacer(Modifier.width(10.dp))
        // Radio manual — bulat dengan titik bila terpilih.
        Box(
            modifier = Modifier
                .size(20.dp)
                .border(2.dp, border, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) Box(Modifier.size(10.dp).background(PosColor.primary, CircleShape))
        }
    }
}

/** Pratinjau wireframe layar Penjualan untuk tiap mode. */
@Composable
private fun DisplayPreview(kind: String, selected: Boolean) {
    // Unselected previews use the primary colour at 35% alpha, so they look dimmer than the
    // selected one at 85%.
    val pri = PosColor.primary.copy(alpha = if (selected) 0.85f else 0.35f)
    val line = Color(0xFFCBD5E1)
    val border = if (selected) PosColor.primary else PosColor.border
    // The frame is 62 by 56 dp with 6 dp padding, leaving 50 by 44 dp for the sketch, and each
    // branch below is sized to fit that height.
    Box(
        modifier = Modifier
            .size(width = 62.dp, height = 56.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, border, RoundedCornerShape(8.dp))
            .padding(6.dp),
    ) {
        // Only "grid" and "katalog" are matched exactly. Any other kind string falls through to
        // the list wireframe.
        if (kind == "grid") {
            // Tombol produk 2x2
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each cell is 13 + 2 + 3 = 18 dp tall, so two rows with a 4 dp gap take 40 of the
                // 44 dp available.
                repeat(2) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        repeat(2) {
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Box(Modifier.fillMaxWidth().height(13.dp).background(pri, RoundedCornerShape(3.dp)))
                                Box(Modifier.fillMaxWidth(0.8f).height(3.dp).background(line, RoundedCornerShape(2.dp)))
                            }
                        }
                    }
                }
            }
        } else if (kind == "katalog") {
            // Kartu katalog penuh: foto besar + harga + tombol keranjang.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The image block, caption line and price row take 24 + 4 + 3 + 4 + 9 = 44 dp,
                // which fills the inner height exactly.
                Box(Modifier.fillMaxWidth().height(24.dp).background(pri, RoundedCornerShape(3.dp)))
                Box(Modifier.fillMaxWidth(0.9f).height(3.dp).background(line, RoundedCornerShape(2.dp)))
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween) {
                    Box(Modifier.width(20.dp).height(3.dp).background(line, RoundedCornerShape(2.dp)))
                    // The cart button uses the full primary colour instead of pri, so it stays at
                    // full strength even when the option is unselected.
                    Box(Modifier.width(16.dp).height(9.dp).background(PosColor.primary, RoundedCornerShape(2.dp)))
                }
            }
        } else {
            // Baris list: miniatur + teks
            Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                // Three 10 dp rows with two 5 dp gaps take 40 dp. The text bar takes whatever
                // width is left after the thumbnail.
                repeat(3) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Box(Modifier.size(10.dp).background(pri, RoundedCornerShape(2.dp)))
                        Box(Modifier.weight(1f).height(4.dp).background(line, RoundedCornerShape(2.dp)))
                    }
                }
            }
        }
    }
}

/** Logo LantaLin lengkap (dipakai di layar setup). */
@Composable
fun Logo(width: Int = 200) {
    // The width is given in whole dp and the height follows from the drawable's aspect ratio,
    // since only the width is set.
    Image(
        painter = painterResource(R.drawable.logo_lantalin),
        contentDescription = "LantaLin",
        modifier = Modifier.width(width.dp),
    )
}

/** Logo ikon saja. */
@Composable
fun LogoMark(size: Int = 32) {
    // The mark is forced into a square of size dp and has no content description, so accessibility
    // services treat it as decoration.
    Image(
        painter = painterResource(R.drawable.logo_mark),
        contentDescription = null,
        modifier = Modifier.size(size.dp),
    )
}
