/*
 * Drives the licence screen through a refused activation. The repository is pointed at a local
 * licence server, then a serial is typed and submitted. The test checks that the refusal text
 * shows and that the free-version label stays. It also checks that exactly one activate request
 * reached the server and that no licence token was stored.
 */
package net.lantalin.pos.ui.license

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.stubs.LicenseServerStub
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The licence screen against the refusing licence-server stand-in (job 32). */
@RunWith(AndroidJUnit4::class)
class LicenseScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val server = LicenseServerStub().begin()

    @After fun stop() = server.stop()

    @Test fun showsFreeAndAnActivationRefusedByTheServerShowsTheRefusal() {
        val repo = seededRepo()
        // The address is set before the screen is shown, so the activation goes to this server.
        runBlocking { repo.setLicenseServer(server.url) }
        screens.show { LicenseScreen(repo) {} }
        rule.waitForText("Versi Gratis")
        rule.onNodeWithText("Serial Number").performTextInput("abcd-1234")
        rule.onNodeWithText("Aktivasi").performScrollTo().performClick()
        rule.waitForText("Serial tidak dikenal")
        rule.onNodeWithText("Versi Gratis").assertExists()
        // The server records each request it receives by name. A single entry shows the screen
        // sent one activation and nothing else.
        assertEquals(listOf("activate"), server.calls)
        // After a refusal the stored token must stay empty, so the app remains on the free
        // version.
        assertTrue(runBlocking { repo.licenseToken() }.isEmpty())
    }
}
