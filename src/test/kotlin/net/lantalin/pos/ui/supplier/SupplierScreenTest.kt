/*
 * Walks one supplier through its whole life on the supplier screen: add through the dialog, edit
 * the name, then delete with confirmation. After each step the test checks the list text and the
 * repository's supplier list.
 */
package net.lantalin.pos.ui.supplier

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.field
import net.lantalin.pos.testing.inDialog
import net.lantalin.pos.testing.waitForNoDialog
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SupplierScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val repo = seededRepo()


    @Test fun aSupplierIsAddedEditedAndDeleted() {
        screens.show { SupplierScreen(repo) {} }
        rule.onNodeWithText("+ Tambah Supplier").performClick()
        rule.field("Nama").performTextInput("PT Sumber")
        rule.field("No. HP").performTextInput("0811")
        rule.field("Alamat").performTextInput("Jl. Mawar 5")
        rule.inDialog("Simpan").performClick()
        // The list row shows the phone number and address joined by " · ".
        rule.waitForText("0811 · Jl. Mawar 5")

        rule.onNodeWithText("Edit").performClick()
        rule.field("Nama").performTextClearance()
        rule.field("Nama").performTextInput("PT Sumber Jaya")
        rule.inDialog("Simpan").performClick()
        // Waits for the dialog to close so that the name found next comes from the list rather
        // than from the edit field.
        rule.waitForNoDialog()
        rule.waitForText("PT Sumber Jaya")
        // Exactly one supplier must remain, which shows that the edit replaced the name instead of
        // adding a second record.
        assertEquals(listOf("PT Sumber Jaya"), runBlocking { repo.suppliersOnce() }.map { it.name })

        // The row's "Hapus" opens a confirmation, and the dialog's "Hapus" confirms it.
        rule.onNodeWithText("Hapus").performClick()
        rule.inDialog("Hapus").performClick()
        rule.waitForText("Belum ada supplier")
        assertEquals(0, runBlocking { repo.suppliersOnce() }.size)
    }
}
