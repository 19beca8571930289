/*
 * Renders the home tab as one list item: a header, then a padded column of cards. Which cards show
 * depends on the owner flag and the device's sync role from SyncHub, so owner cards hide while the
 * device is a sync client. Menu taps go through small action objects that wrap onMenu.
 */
package net.lantalin.pos.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.lantalin.pos.sync.SyncHub
import net.lantalin.pos.sync.SyncRole

internal class BerandaTabContent(
    private val storeName: String?,
    private val userName: String?,
    private val isOwner: Boolean,
    private val onMenu: (MenuTarget) -> Unit,
    private val onLogout: () -> Unit,
    private val state: HomeState,
    private val onToggleShift: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column {
            BerandaHeader(storeName, userName, isOwner, onMenu, onLogout)
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // remember keyed on onMenu keeps one action instance across recompositions and
                // rebuilds it only when onMenu changes; the wrapped actions below work the same
                // way.
                ShiftCard(state, isOwner, onToggleShift, remember(onMenu) { ShiftCardMenuAction(onMenu) })

                // Collected as Compose state, so a role change recomposes this column and runs
                // every role check below again.
                val role by SyncHub.role.collectAsState()
                val isClient = role == SyncRole.CLIENT
                // The sync status card appears only in client mode.
                if (isClient) SyncStatusCard(remember(onMenu) { SyncStatusMenuAction(onMenu) })

                // Owner-only cards are hidden while this device runs as a sync client
                if (isOwner && !isClient) OnboardingCard(state, onMenu)
                // Shown for every user and every role.
                LicenseStatusCard(state, remember(onMenu) { LicenseStatusMenuAction(onMenu) })
                if (isOwner && !isClient) {
                    DashboardShortcut(remember(onMenu) { BerandaDashboardShortcutAction(onMenu) })
                    MetricsRow(state)
                    QuickActions(onMenu)
                }

                // Recent entries come last and show whatever the owner flag or role.
                RecentCard(state.recent)
            }
        }
    }
}
