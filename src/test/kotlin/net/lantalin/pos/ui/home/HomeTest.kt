/*
 * Draws MainShell with a real HomeViewModel bound to one of two users created on a seeded
 * repository: the owner budi and the cashier sari. The shell's reports are recorded: tapped menu
 * targets go into menu, and ids handed back on shift close go into closed. The role tests check
 * which Akun items appear. The shift test opens a shift with an opening cash count, then closes
 * it, checking the repository after each step.
 */
package net.lantalin.pos.ui.home

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.db.UserEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import net.lantalin.pos.ui.app.HomeTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Home: the menu by role and the shift open/close, with HomeViewModel on a real repository (jobs 3, 4). */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    private val repo: PosRepository = seededRepo()
    private val menu = mutableListOf<MenuTarget>()
    /**
     * Receives each id that toggleShift reports on close.
     */
    private val closed = mutableListOf<String>()

    /**
     * Creates the owner and the cashier, then returns the one asked for. Each test calls it once,
     * on its own freshly seeded repository.
     */
    private fun user(username: String): UserEntity = runBlocking {
        repo.completeSetup("Toko Maju", "Budi", "budi", "1234", "retail")
        // The cashier gets role kasir; home treats only role owner as owner.
        repo.addUser("Sari", "sari", "1111", "kasir", "K02")
        repo.usersForLogin().first { it.username == username }
    }

    /** MainShell wired as the router wires it: HomeViewModel bound to the user, toggleShift on the shift card. */
    private fun home(user: UserEntity) = screens.show {
        // remember keeps one model across recompositions, and bind ties it to the user before its
        // state is collected.
        val vm = remember { HomeViewModel(repo).also { it.bind(user) } }
        val state by vm.state.collectAsState()
        var tab by remember { mutableStateOf(HomeTab.BERANDA) }
        // isOwner comes from role == owner and decides whether owner-only items appear.
        MainShell(
            "Toko Maju", user.name, user.role == "owner", state, tab, { tab = it },
            onShiftToggle = { amount -> vm.toggleShift(state.shiftOpen, amount) { closed += it } },
            onOpenPos = {}, onMenu = { menu += it }, onLogout = {},
        )
    }

    @Test fun aCashierSeesNoOwnerOnlyItemsAndATapHandsOnItsTarget() {
        home(user("sari"))
        rule.onNodeWithText("Akun").performClick()
        rule.waitForText("Kelola Printer")
        // None of these owner-only items may appear for a cashier.
        listOf("Pengguna", "Profil Toko", "Backup Data", "Lisensi & Aktivasi").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
        rule.onNodeWithText("Kelola Printer").performClick()
        // Exactly one target, Printer, must have been reported, so the tap reached onMenu and no
        // other item fired.
        assertEquals(listOf<MenuTarget>(MenuTarget.Printer), menu)
    }

    @Test fun theOwnerSeesOwnerOnlyItems() {
        home(user("budi"))
        rule.onNodeWithText("Akun").performClick()
        rule.waitForText("Pengguna")
        rule.onNodeWithText("Backup Data").assertExists()
    }

    @Test fun openingAShiftWithACashCountAndClosingIt() {
        val sari = user("sari")
        home(sari)
        rule.onNodeWithText("☀ Buka Shift").performClick()
        rule.onNodeWithText("Modal awal (uang di laci)").performTextInput("150000")
        rule.onNodeWithText("Buka").performClick()
        rule.waitForText("Shift Terbuka")
        rule.waitForText("Modal Rp 150.000", substring = true)
        val shift = runBlocking { repo.currentShiftOf(sari.id) }!!
        // The shift is stored for sari with the typed 150000 as its opening cash.
        assertEquals(150_000L, shift.openingCash)

        rule.onNodeWithText("Tutup Shift").performClick()
        rule.waitForText("Shift Belum Dibuka")
        // After closing, sari has no current shift.
        assertNull(runBlocking { repo.currentShiftOf(sari.id) })
        // The closed shift's id was reported exactly once.
        assertEquals(listOf(shift.id), closed)
    }
}
