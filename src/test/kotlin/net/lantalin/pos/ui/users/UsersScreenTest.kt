/*
 * Sets up an owner, then uses the users screen to add a cashier and to try to remove the last
 * owner. It checks the messages on screen and the stored users and logins. The class runs in an
 * 800dp-tall window.
 */
package net.lantalin.pos.ui.users

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.field
import net.lantalin.pos.testing.inDialog
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h800dp")
class UsersScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo = seededRepo()


    @Test fun anOwnerAddsACashierWhoLogsInAndTheLastOwnerStays() {
        // completeSetup creates owner Ani with username "ani" and PIN 1234. owner()!! fails the
        // test if no owner exists afterwards.
        val owner = runBlocking { repo.completeSetup("Toko Maju", "Ani", "ani", "1234", "retail"); repo.owner()!! }
        screens.show { UsersScreen(repo, owner.id) {} }
        rule.waitForText("Ani (Anda)")

        rule.onNodeWithText("+ Tambah Pengguna").performClick()
        rule.field("Nama").performTextInput("Sari")
        // "ani" is the owner's username, so the first save must fail with "Username sudah
        // dipakai".
        rule.field("Username").performTextInput("ani")
        rule.field("PIN").performTextInput("5678")
        rule.inDialog("Simpan").performClick()
        rule.waitForText("Username sudah dipakai")
        // Text input appends, so the field becomes "ani" + "sari" = "anisari", which is the
        // username looked up below.
        rule.field("Username").performTextInput("sari")
        rule.inDialog("Simpan").performClick()
        rule.waitFor { runBlocking { repo.usersForLogin() }.any { it.username == "anisari" } }
        val sari = runBlocking { repo.usersForLogin() }.single { it.username == "anisari" }
        assertEquals("kasir", sari.role)
        // The owner's PIN 1234 must not log Sari in, while her own PIN 5678 must.
        assertNull(runBlocking { repo.loginUser(sari.id, "1234") })
        assertNotNull(runBlocking { repo.loginUser(sari.id, "5678") })

        // The owner's position in the repository's user list is used as the index of its "Hapus"
        // and "Edit" buttons. The test relies on the screen listing users in that same order.
        val ownerRow = runBlocking { repo.usersFlow().first() }.indexOfFirst { it.id == owner.id }
        rule.onAllNodesWithText("Hapus")[ownerRow].performClick()
        rule.inDialog("Hapus").performClick()
        rule.waitForText("Owner terakhir tidak bisa dihapus")
        rule.onAllNodesWithText("Edit")[ownerRow].performClick()
        rule.inDialog("Kasir").performClick()
        rule.inDialog("Simpan").performClick()
        // Changing the only owner to Kasir must also be refused, and the owner must still be the
        // same user afterwards.
        rule.waitForText("Minimal harus ada satu owner")
        assertEquals(owner.id, runBlocking { repo.owner() }?.id)
    }
}
