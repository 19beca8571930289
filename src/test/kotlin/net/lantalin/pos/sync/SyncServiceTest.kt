/*
 * Starts SyncService under Robolectric and checks that it answers the sync hello over loopback on
 * its fixed port, then stops when destroyed. prepareServer is called before the service is built,
 * and the store name setting is what the hello answer carries.
 */
package net.lantalin.pos.sync

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.PosApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class SyncServiceTest {
    @Test fun theStartedServiceServesHello() = runBlocking {
        val repo = PosApp.getInstance().repository
        repo.putSetting("store-name", "Toko Induk")
        SyncEngine.prepareServer(repo)
        // create runs first, then startCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(SyncService::class.java).create().startCommand(0, 1)
        try {
            assertTrue(SyncHub.serverRunning.value)
            val url = "http://${InetAddress.getLoopbackAddress().hostAddress}:${SyncService.PORT}"
            // The token comes from the same repository's SyncSettings that the server was prepared
            // with.
            val r = SyncClient.hello(url, SyncSettings(repo).serverToken(), "dev-x", "Kasir X", "1.0", 25)
            assertEquals("Toko Induk", (r as HelloResult.Ok).info.storeName)
        } finally {
            // The service is destroyed in finally so it is stopped even when an assertion above
            // fails.
            service.destroy()
        }
        // After destroy the hub's running flag must be false.
        assertFalse(SyncHub.serverRunning.value)
    }
}
