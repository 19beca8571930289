/*
 * Backs up the app's singleton database from DbTest to a file the user would pick, then restores
 * it. An account is saved, BackupScreen writes through a fake picker into an in-memory stream, and
 * a restore prompt is cancelled. The captured bytes are then imported with Backup.importFrom.
 * Robolectric's content resolver maps uri to that stream, so no document UI or real file is
 * involved. Afterwards only the account saved before the backup must remain.
 */
package net.lantalin.pos.ui.account

import android.app.Application
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.backup.Backup
import net.lantalin.pos.data.db.PosDatabase
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.testing.DbTest
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.waitForNoDialog
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Backup to a file the user picks, and restore from it, on the app's own database. */
class BackupScreenTest : DbTest() {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val uri = Uri.parse("content://files/backup.db")
    /**
     * Replaces the system file picker. Every launch, for any contract, is answered at once with
     * uri, as if the user had chosen that file.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, uri)
            }
        }
    }

    /**
     * Account names from the first emission of the balance flow, which is what is stored at that
     * moment.
     */
    private fun accountNames(repo: PosRepository) = runBlocking { repo.accountsWithBalanceFlow().first() }.map { it.name }

    @Test fun aBackupWrittenToAFileAndRestoredBringsTheDataBack() {
        val repo = PosRepository(db)
        // Saved before the backup, so it is inside the file, with 70_000 as its opening amount.
        runBlocking { repo.saveAccount(null, "Kas Toko", "KAS", 70_000).getOrThrow() }
        val file = ByteArrayOutputStream()
        // Whatever the app writes to uri lands in file.
        shadowOf(app.contentResolver).registerOutputStream(uri, file)
        // Providing picker through the composition local makes BackupScreen's result launchers use
        // it instead of the activity's registry.
        screens.show { CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) { BackupScreen {} } }
        rule.onNodeWithText("Buat Backup").performClick()
        rule.waitForText("Backup berhasil disimpan")

        // Picking a file to restore asks first; cancelling leaves the data as it is.
        rule.onNodeWithText("Pulihkan Backup").performClick()
        rule.waitForText("Pulihkan")
        // The dialog ancestor restricts the match to the dialog's Batal button.
        rule.onNode(hasText("Batal") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForNoDialog()

        // Added after the backup, so a working restore must remove it; the expected list holds
        // only Kas Toko.
        runBlocking { repo.saveAccount(null, "Bank BCA", "BANK", 0).getOrThrow() }
        // Comparing with Result.success(Unit) makes a failed import show up as an unequal Result
        // instead of passing silently.
        assertEquals(Result.success(Unit), Backup.importFrom(app, ByteArrayInputStream(file.toByteArray())))
        // Reads through PosDatabase.get(app) again rather than through repo.
        assertEquals(listOf("Kas Toko"), accountNames(PosRepository(PosDatabase.get(app))))
    }
}
