/*
 * Drives first-run setup and PIN login through AppViewModel on a seeded in-memory repository. The
 * private App copies the router's phase switch, so whichever AppPhase the model reports decides
 * the screen. The setup test submits without a store name, expects the refusal, then completes
 * setup and checks the owner row and its PIN via loginUser. The login test prepares the store with
 * completeSetup, so the model starts at LOGIN, and enters a wrong PIN and then the right one on
 * the pad.
 */
package net.lantalin.pos.ui.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import net.lantalin.pos.ui.home.HomeState
import net.lantalin.pos.ui.home.MainShell
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** First-run setup and login through AppViewModel on a real repository (jobs 1 and 2). */
@RunWith(AndroidJUnit4::class)
class SetupLoginTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    /** The phase switch of the router (AppRoot), with Home drawn by MainShell. */
    @Composable
    private fun App(model: AppViewModel) {
        // Collected as state, so a phase change in the model recomposes App and swaps the screen.
        val s by model.state.collectAsState()
        when (s.phase) {
            // The six setup values are passed unchanged, in order, to submitSetup.
            AppPhase.SETUP -> SetupScreen(s.error) { a, b, c, d, e, f -> model.submitSetup(a, b, c, d, e, f) }
            AppPhase.LOGIN -> LoginScreen(s.storeName, s.loginUsers, s.error, model::submitLogin, model::clearError)
            // Home gets an empty HomeState and no-op handlers; only logout reaches the model, as
            // these tests stop at the greeting.
            AppPhase.READY -> MainShell(s.storeName, s.user?.name ?: "", s.isOwner, HomeState(), s.tab, {}, {}, {}, {}, model::logout)
            AppPhase.LOADING -> {}
        }
    }

    /**
     * A fresh AppViewModel per start, created inside the shown content.
     */
    private fun start(repo: PosRepository) = screens.show { App(AppViewModel(repo)) }

    @Test fun setupRefusesAnEmptyStoreThenCreatesTheOwnerAndShowsHome() {
        val repo = seededRepo()
        start(repo)
        rule.waitForText("Selamat datang")
        rule.onNodeWithText("Nama Lengkap").performTextInput("Budi")
        rule.onNodeWithText("Username").performTextInput("budi")
        rule.onNodeWithText("PIN (minimal 4 angka)").performTextInput("1234")
        rule.onNodeWithText("Mulai").performScrollTo().performClick()
        // Only the store name is missing, yet the four-digit PIN meets the minimum, so this
        // refusal comes from the empty name.
        rule.waitForText("Lengkapi semua data, PIN minimal 4 angka")

        // Scrolled back up to the store name field, which the earlier scroll may have moved out of
        // view.
        rule.onNodeWithText("Nama Toko").performScrollTo().performTextInput("Toko Maju")
        rule.onNodeWithText("Mulai").performScrollTo().performClick()
        rule.waitForText("Halo, Budi · Owner")
        rule.onNodeWithText("Toko Maju").assertExists()
        val owner = runBlocking { repo.owner() }
        assertEquals("budi", owner?.username)
        // loginUser must accept PIN 1234 for the owner's id and return the same user.
        assertEquals(owner?.id, runBlocking { repo.loginUser(owner!!.id, "1234") }?.id)
    }

    @Test fun loginRefusesAWrongPinAndEntersWithTheRightOne() {
        val repo = seededRepo()
        // Setup is completed directly in the repository, so the app opens at login rather than at
        // setup.
        runBlocking { repo.completeSetup("Toko Maju", "Budi", "budi", "123456", "retail") }
        start(repo)
        rule.waitForText("Owner") // one user: the PIN pad shows at once; a sixth digit submits
        "111111".forEach { rule.onNodeWithText("$it").performClick() }
        rule.waitForText("PIN salah")
        "123456".forEach { rule.onNodeWithText("$it").performClick() }
        rule.waitForText("Halo, Budi · Owner")
    }
}
