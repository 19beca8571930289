/*
 * The Home shell after login: a bottom bar over the four HomeTab tabs with a Kasir entry in the
 * middle, and one lazy list whose content follows the tab. BERANDA is the header and cards of
 * BerandaTabContent; KELOLA and LAPORAN render HomeMenu's sections; AKUN renders the account items
 * as one section plus a logout row. Menu taps hand the item's MenuTarget to onMenu.
 */
package net.lantalin.pos.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.lantalin.pos.ui.app.HomeTab
import net.lantalin.pos.ui.theme.PosColor

/**
 * Draws the Home screen after login: a bottom bar and one LazyColumn whose content depends on tab.
 * The four tab items call onTab, and the middle Kasir item calls onOpenPos and is never shown as
 * selected. For BERANDA the list holds a single item with the whole BerandaTabContent and no list
 * padding. For the other tabs it shows a title, one row per MenuSection, and for AKUN a logout
 * button; taps on menu items send item.target to onMenu. MainShell keeps no state of its own, and
 * the current tab comes from the caller.
 */
@Composable
fun MainShell(
    storeName: String,
    userName: String,
    isOwner: Boolean,
    state: HomeState,
    tab: HomeTab,
    onTab: (HomeTab) -> Unit,
    onShiftToggle: (Long) -> Unit,
    onOpenPos: () -> Unit,
    onMenu: (MenuTarget) -> Unit,
    onLogout: () -> Unit,
) {
    Scaffold(
        containerColor = PosColor.bg,
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                // Each tab is highlighted by comparing it with the current tab, so exactly one of
                // the four is marked selected.
                TabItem("Beranda", Icons.Filled.Home, tab == HomeTab.BERANDA) { onTab(HomeTab.BERANDA) }
                TabItem("Kelola", Icons.Filled.Widgets, tab == HomeTab.KELOLA) { onTab(HomeTab.KELOLA) }
                // Kasir is not a tab: it goes through the router's shift gate.
                TabItem("Kasir", Icons.Filled.PointOfSale, false, onOpenPos)
                TabItem("Laporan", Icons.Filled.Assessment, tab == HomeTab.LAPORAN) { onTab(HomeTab.LAPORAN) }
                TabItem("Akun", Icons.Filled.Person, tab == HomeTab.AKUN) { onTab(HomeTab.AKUN) }
            }
        },
    ) { pad ->
        // BERANDA draws its own full-width header; the menu tabs are inset cards.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = if (tab == HomeTab.BERANDA) PaddingValues(0.dp) else PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The when yields the section list for the menu tabs; the BERANDA branch adds its own
            // item and ends the builder early.
            val sections = when (tab) {
                HomeTab.BERANDA -> {
                    // BerandaTabContent returns a function that is called with this item scope to
                    // draw the header and cards. The return@LazyColumn is needed so BERANDA gets
                    // no title, sections or logout button below it.
                    item { BerandaTabContent(storeName, userName, isOwner, onMenu, onLogout, state, onShiftToggle)(this) }
                    return@LazyColumn
                }
                HomeTab.KELOLA -> HomeMenu.manageSections
                HomeTab.LAPORAN -> HomeMenu.reportSections
                // AKUN has no section list of its own, so the account items are wrapped in one
                // section titled "Akun".
                HomeTab.AKUN -> listOf(MenuSection("Akun", HomeMenu.accountItems))
            }
            // On AKUN the heading is the logged-in user's name; the other menu tabs use tabTitle.
            item { Text(if (tab == HomeTab.AKUN) userName else tabTitle(tab), color = PosColor.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
            // Rows are keyed by section title, so titles must be unique within a tab, since
            // LazyColumn rejects duplicate keys.
            items(
                sections.size,
                MenuListItemKey({ (it as MenuSection).title }, sections),
                MenuListItemContentType(MenuListDefaultContentType, sections),
            ) { MenuListSectionContent(sections, isOwner) { item -> onMenu(item.target) }(this, it) }
            // The logout button is added only on AKUN; on the other menu tabs logout stays in the
            // Beranda header.
            if (tab == HomeTab.AKUN) item {
                OutlinedButton(onLogout, Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                    Icon(Icons.AutoMirrored.Filled.Logout, null, tint = PosColor.red)
                    Spacer(Modifier.width(8.dp))
                    Text("Keluar", color = PosColor.red, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Called only for KELOLA and LAPORAN, so any tab other than KELOLA returns "Laporan".
 */
private fun tabTitle(tab: HomeTab) = if (tab == HomeTab.KELOLA) "Kelola Toko" else "Laporan"

@Composable
private fun RowScope.TabItem(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    // The icon has no content description because the label below it already names the tab.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, null) },
        label = { Text(label, fontSize = 11.sp) },
    )
}

/** Satu baris menu: ikon dalam lingkaran lembut + label. */
@Composable
internal fun MenuRow(item: MenuItem, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded row, not just the text, takes the tap.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBubble(item.icon)
        Spacer(Modifier.width(12.dp))
        Text(item.label, color = PosColor.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
