/*
 * Runs the installed app end to end under Robolectric, as a launcher would start it. Each test
 * launches the manifest's launcher activity on the app's own database and completes first-run
 * setup through the UI with setUpStore. It then exercises one flow reached from Home. Before
 * launch, the licence server URL is written through the repository so the app's licence refresh
 * talks to this test's LicenseServerStub. stop closes the activity, then the stub, then the
 * database singleton, so the next test begins from nothing. Every check waits on visible text,
 * because database work finishes off the main thread.
 */
package net.lantalin.pos.ui

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.PosApp
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.license.LicenseController
import net.lantalin.pos.license.LicenseState
import net.lantalin.pos.stubs.LicenseServerStub
import net.lantalin.pos.testing.waitForText
import net.lantalin.pos.ui.home.HomeMenu
import net.lantalin.pos.ui.home.MenuTarget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The app as its host starts it: the manifest's launcher intent opens MainActivity with PosApp as
 * the Application, the licence is refreshed against the refusing stand-in (the license-server
 * setting points at it), and every job is reached from Home. `mvn -B test -Dtest=StartTest`
 * is the start command; the first test prints the first screen.
 */
@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val licence = LicenseServerStub().begin()
    private lateinit var app: PosApp
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun launch() {
        PosDatabase.closeInstance() // the app's database of an earlier test in this JVM
        app = PosApp.getInstance()
        // Written before the activity starts, so the first licence refresh already uses this URL.
        // runBlocking is needed because the repository call suspends.
        runBlocking { app.repository.setLicenseServer(licence.url) }
        // Resolves the launcher intent from the manifest, so exactly the launcher's activity
        // starts. The !! fails the test at once if the package declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        scenario = ActivityScenario.launch(intent)
    }

    @After fun stop() {
        scenario.close()
        licence.stop()
        PosDatabase.closeInstance()
    }

    /**
     * Fills every setup field with valid values (a six-digit PIN) and waits for the owner's
     * greeting. Every test calls it, so each begins with one store and one owner, Budi.
     */
    private fun setUpStore() {
        rule.waitForText("Selamat datang")
        rule.onNodeWithText("Nama Toko").performTextInput("Toko Maju")
        rule.onNodeWithText("Nama Lengkap").performTextInput("Budi")
        rule.onNodeWithText("Username").performTextInput("budi")
        rule.onNodeWithText("PIN (minimal 4 angka)").performTextInput("123456")
        // The button is scrolled into view before the click, since it may lie below the visible
        // part of the form.
        rule.onNodeWithText("Mulai").performScrollTo().performClick()
        rule.waitForText("Halo, Budi · Owner")
    }

    /**
     * Home is recognised by the Kelola and Akun labels both being present. The menu test relies on
     * them vanishing once an item's screen opens and returning after Back.
     */
    private fun atHome() = rule.onAllNodesWithText("Kelola").fetchSemanticsNodes().isNotEmpty() &&
        rule.onAllNodesWithText("Akun").fetchSemanticsNodes().isNotEmpty()

    @Test fun launchShowsSetupAndGoodInputReachesHomeUnderTheFreeLicence() {
        rule.waitForText("Selamat datang")
        // The empty-string substring matches every node that has text. Each node's Text list is
        // flattened, so the printed line records the whole first screen.
        val first = rule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }
        println("First screen: " + first.joinToString(" | "))
        setUpStore()
        // The licence state is read from LicenseController itself, not from the screen.
        assertEquals(LicenseState.Free, LicenseController.state.value)
    }

    @Test fun everyHomeMenuItemOpensItsScreenAndBackReturnsHome() {
        setUpStore()
        // Pairs each tab with the items HomeMenu lists for it, flattening sections. An item added
        // to HomeMenu is therefore visited without changing this test.
        val tabs = listOf("Beranda" to HomeMenu.quickActions, "Kelola" to HomeMenu.manageSections.flatMap { it.items },
            "Laporan" to HomeMenu.reportSections.flatMap { it.items }, "Akun" to HomeMenu.accountItems)
        for ((tab, items) in tabs) for (item in items) {
            // Support opens an external link instead of a screen, so Home would never go away;
            // supportStartsAWhatsAppViewIntent covers it.
            if (item.target == MenuTarget.Support) continue
            // The tab is tapped again for every item because Back returns to Home's default view.
            // hasClickAction picks the tab itself rather than other text with the same label.
            rule.onNode(hasText(tab) and hasClickAction()).performClick()
            // Scrolls the scrollable list until a node with the item's label exists, so the click
            // below finds items that start off screen.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(item.label))
            rule.onNode(hasText(item.label) and hasClickAction()).performClick()
            // The POS item first asks for confirmation, and only "Lanjutkan ke Kasir" leads on to
            // the cashier screen.
            if (item.target == MenuTarget.Pos) rule.onNodeWithText("Lanjutkan ke Kasir").performClick()
            rule.waitUntil(30_000) { !atHome() }
            // Back goes through the activity's dispatcher on its main thread, the path a system
            // back press takes.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitUntil(30_000) { atHome() }
        }
    }

    @Test fun supportStartsAWhatsAppViewIntent() {
        setUpStore()
        rule.onNode(hasText("Akun") and hasClickAction()).performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Bantuan & Dukungan"))
        rule.onNodeWithText("Bantuan & Dukungan").performClick()
        rule.waitForIdle()
        // Robolectric records activities started from the application. nextStartedActivity yields
        // the support item's intent, or null, which fails on .action.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // Only the link's prefix is checked; the rest of the address may change.
        assertTrue(started.dataString!!.startsWith("https://wa.me/"))
    }

    @Test fun afterLogoutTheLoginScreenAsksForThePin() {
        setUpStore()
        rule.onNode(hasText("Akun") and hasClickAction()).performClick()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Keluar"))
        rule.onNodeWithText("Keluar").performClick()
        rule.waitUntil(30_000) { !atHome() } // the PIN pad of the one user
        rule.onNodeWithText("Budi").assertExists()
        "123456".forEach { rule.onNodeWithText("$it").performClick() }
        rule.waitForText("Halo, Budi · Owner")
    }
}
