/*
 * Saves a store name and address through ProfilTokoScreen on a seeded in-memory repository and
 * waits until the name is in the repository. It then shows PrintSettingsScreen on the same
 * repository and expects both values in its receipt preview. The second screen reads the saved
 * values from the shared repo.
 */
package net.lantalin.pos.ui.account

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import net.lantalin.pos.ui.settings.PrintSettingsScreen
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The store profile saved through its screen heads the receipt (print settings' preview). */
@RunWith(AndroidJUnit4::class)
class ProfilTokoScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo: PosRepository = seededRepo()

    @Test fun theStoreProfileIsSavedAndHeadsTheReceipt() {
        // hasSetTextAction restricts the match to the editable field labelled Nama toko, not plain
        // text with those words.
        val name = hasSetTextAction() and hasText("Nama toko")
        screens.show { ProfilTokoScreen(repo) {} }
        val stored = runBlocking { repo.storeName() }
        // Waits until the field shows the stored name, so clearing and typing happen after the
        // stored value has arrived in the form.
        rule.waitUntil(30_000) { rule.onAllNodes(hasSetTextAction() and hasText(stored)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(name).performTextClearance()
        rule.onNode(name).performTextInput("Toko Maju")
        rule.onNode(hasSetTextAction() and hasText("Alamat")).performTextInput("Jl. Melati 5")
        rule.onNodeWithText("Simpan Profil").performClick()
        // Polls the repository rather than the screen, since the save completes asynchronously.
        rule.waitFor { runBlocking { repo.storeName() } == "Toko Maju" }

        screens.show { PrintSettingsScreen(repo) {} }
        rule.waitForText("Toko Maju")
        rule.waitForText("Jl. Melati 5")
    }
}
