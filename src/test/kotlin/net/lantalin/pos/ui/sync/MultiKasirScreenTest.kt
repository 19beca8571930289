/*
 * Checks that on a seeded repository, asking to make this device the server is refused. The screen
 * must show a message containing "butuh lisensi penuh" and keep "Perangkat ini: Mandiri". The
 * stored sync role must also stay STANDALONE.
 */
package net.lantalin.pos.ui.sync

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.sync.SyncRole
import net.lantalin.pos.sync.SyncSettings
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MultiKasirScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    @Test fun theServerRoleIsRefusedUnderTheFreeLicence() {
        val repo = seededRepo()
        screens.show { MultiKasirScreen(repo, isOwner = true, onBack = {}) }
        // Requiring a click action picks the button rather than any other text node with the same
        // words.
        rule.onNode(hasText("Jadikan Server") and hasClickAction()).performClick()
        rule.onNodeWithText("butuh lisensi penuh", substring = true).assertExists()
        rule.onNodeWithText("Perangkat ini: Mandiri").assertExists()
        // Reads the role from SyncSettings over the same repository, so the check covers what was
        // stored as well as what was displayed.
        assertEquals(SyncRole.STANDALONE, runBlocking { SyncSettings(repo).role() })
    }
}
