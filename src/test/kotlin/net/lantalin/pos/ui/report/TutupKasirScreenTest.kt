/*
 * Runs a shift close on TutupKasirScreen from start to finish. Setup saves a test printer and the
 * owner's WhatsApp number, makes com.whatsapp look installed and adds the user Sari. It then opens
 * a shift with 50.000 and sells 2 Kopi for 12.000 cash. The test picks the shift's user, enters
 * the counted cash and confirms the close. It checks the stored closing cash, the WhatsApp intent
 * sent on close, the printed report and a second WhatsApp send from the button.
 */
package net.lantalin.pos.ui.report

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.data.repo.PosRepository.PaymentSplit
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.Screens
import net.lantalin.pos.testing.TestPrinter
import net.lantalin.pos.testing.seededRepo
import net.lantalin.pos.testing.waitFor
import net.lantalin.pos.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Closing a register through TutupKasirScreen: the shift's sales, closing with counted cash, printing and WhatsApp. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h1600dp")
class TutupKasirScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val screens = Screens()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo: PosRepository = seededRepo()

    @Test fun closingTheRegisterShowsTheSalesPrintsAndSharesToWhatsApp() {
        val printer = TestPrinter()
        // The WhatsApp intents checked below name com.whatsapp, so the shadow package manager is
        // told that this package exists.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val user = runBlocking {
            repo.savePrinter(printer.mac, "RPP02", 58)
            repo.setOwnerWa("081234567890")
            repo.saveProduct(ProductForm(null, "Kopi", "Minuman", 50.0, units = listOf(UnitLine("K1", "PCS", 1.0, 6000, 3000)))).getOrThrow()
            repo.addUser("Sari", "sari", "1234", "kasir", "S").getOrThrow()
            val u = repo.usersForLogin().first()
            repo.openShift(u, 50_000)
            repo.addToCart(repo.productBySku("K1", "umum")!!, 2.0, "", 0L)
            val lines = repo.cartFlow().first()
            val totals = Pricing.compute(lines.map { Pricing.Line(it.sku, it.name, it.unit, it.isi, it.qty, it.price, it.diskon) })
            // 2 × 6.000 = 12.000, paid exactly in cash.
            repo.checkout(lines, totals, listOf(PaymentSplit("CASH", 12_000)), null, null, "umum", null, null, u.name)
            u
        }
        screens.show { TutupKasirScreen(repo, {}, {}) }
        rule.waitForText(user.name)
        rule.onNodeWithText(user.name).performClick()
        rule.waitForText("Rp 12.000")
        // Expected cash in the drawer: 50.000 opening + 12.000 cash sales = 62.000.
        rule.waitForText("Rp 62.000")

        rule.onNode(hasSetTextAction() and hasText("Kas fisik (hasil hitung)")).performTextInput("60000")
        // Counted 60.000 − expected 62.000 = −2.000.
        rule.waitForText("Rp -2.000")
        rule.onNode(hasText("Tutup Shift") and hasClickAction()).performClick()
        // The first tap opens a confirm dialog with a button of the same name, and limiting the
        // match to nodes inside a dialog picks that button.
        rule.onNode(hasText("Tutup Shift") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        // The stored closing cash is the counted 60.000, not the expected 62.000.
        rule.waitFor { runBlocking { repo.shiftsFlow().first().single().closingCash } == 60_000L }
        // Reporting on close is on by default: the report goes to the owner's chat at once.
        rule.waitUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent, so the later peek sees only the one from the
        // button.
        val auto = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, auto.action)
        assertEquals("com.whatsapp", auto.`package`)
        assertEquals("6281234567890@s.whatsapp.net", auto.getStringExtra("jid"))

        // The scrollable column is scrolled until the button is composed and reachable, and only
        // then is the button clicked.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Cetak gabungan"))
        rule.onNodeWithText("Cetak gabungan").performClick()
        rule.waitFor { printer.sent().contains("LAPORAN TUTUP KASIR") }

        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Kirim ke WhatsApp owner"))
        rule.onNodeWithText("Kirim ke WhatsApp owner").performClick()
        rule.waitUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("6281234567890@s.whatsapp.net", shadowOf(app).nextStartedActivity.getStringExtra("jid"))
    }
}
