/*
 * Runs the licence controller and API under Robolectric against LicenseServerStub, which refuses
 * every request in these tests. setUp gives each test a seeded repository that points at the stub
 * and holds a token carrying this device's fingerprint, and tearDown stops the stub. The tests
 * cover an online refresh, an offline refresh when nothing listens, and the activate, transfer,
 * release and download calls.
 */
package net.lantalin.pos.license

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.stubs.LicenseServerStub
import net.lantalin.pos.testing.seededRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The licence client against the stand-in server, which always refuses. */
@RunWith(AndroidJUnit4::class)
class LicenseTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The stub starts as the test object is built, before setUp reads its url.
     */
    private val server = LicenseServerStub().begin()
    private lateinit var repo: PosRepository

    /** A token for this device with a forged signature: readable serial, never valid. */
    private val token = Base64.encodeToString(
        """{"serial":"LT-0001","plan":"full","fp":"${LicenseManager.fingerprint(app)}","exp":4102444800}""".toByteArray(),
        Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
    ) + ".AAAA"

    @Before fun setUp() = runBlocking {
        repo = seededRepo()
        repo.setLicenseServer(server.url)
        repo.setLicenseToken(token)
    }

    @After fun tearDown() = server.stop()

    @Test fun aTokenTheServerAnswersFreeIsClearedAndTheStateIsFree() = runBlocking {
        // The stub answers the refresh as free, so the controller ends in Free, clears the stored
        // token to an empty string, and the stub logs exactly one call.
        LicenseController.refresh(app, repo)
        assertEquals(LicenseState.Free, LicenseController.state.value)
        assertEquals("", repo.licenseToken())
        assertEquals(listOf("refresh"), server.calls)
    }

    @Test fun withNoServerTheStoredTokenIsVerifiedOffline() = runBlocking {
        // ServerSocket(0) takes a free port and use closes it at once, so the URL points at a port
        // where nothing listens.
        repo.setLicenseServer("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        LicenseController.refresh(app, repo)
        // With no answer the token is kept, yet the state is still Free because its signature does
        // not verify.
        assertEquals(token, repo.licenseToken())
        assertEquals(LicenseState.Free, LicenseController.state.value)
    }

    @Test fun activationAndTransferAreRefusedWithTheServersReason() = runBlocking {
        val api = LicenseApi(repo.licenseServer())
        val fp = LicenseManager.fingerprint(app)
        // Activate and transfer carry the server's message as the Fail reason. Release reports
        // false and downloadDb returns null.
        assertEquals(ActivateResult.Fail("Serial tidak dikenal"), api.activate("LT-0001", fp, "Robolectric"))
        assertEquals(TransferResult.Fail("Serial tidak dikenal"), api.transfer("LT-0001", fp, "Robolectric"))
        assertEquals(false, api.release("LT-0001", fp))
        assertEquals(null, api.downloadDb("LT-0001", fp))
    }
}
