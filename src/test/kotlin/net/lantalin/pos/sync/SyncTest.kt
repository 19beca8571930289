package net.lantalin.pos.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.db.CartLineEntity
import net.lantalin.pos.data.repo.PosRepository
import net.lantalin.pos.domain.Pricing
import net.lantalin.pos.testing.seededRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Server over one database, client over another, on this machine's loopback; the client's URL comes from the pairing QR. */
@RunWith(AndroidJUnit4::class)
class SyncTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val serverRepo = seededRepo()
    private val clientRepo = seededRepo()
    private lateinit var server: SyncServer
    private lateinit var qr: String

    @Before fun setUp() = runBlocking {
        serverRepo.completeSetup("Toko Induk", "Pemilik", "pemilik", "123456", "retail")
        serverRepo.saveProduct(PosRepository.ProductForm(null, "Kopi Susu", "Minuman", 10.0,
            units = listOf(PosRepository.UnitLine(null, "PCS", 1.0, 5000, 3000)))).getOrThrow()
        SyncEngine.prepareServer(serverRepo)
        server = SyncServer(0, ctx, serverRepo).also { it.start() }
        // What the server's pairing card shows, with this machine's loopback as its address.
        qr = PairingInfo("http://${InetAddress.getLoopbackAddress().hostAddress}:${server.listeningPort}",
            SyncSettings(serverRepo).serverToken(), serverRepo.storeName(), serverRepo.device().id).toQrText()
    }

    @After fun tearDown() {
        SyncEngine.stopClient()
        server.stop()
    }

    /** The client scans the QR and runs its first sync, as ConfirmPairingAction does. */
    private suspend fun pairAndSync() {
        val info = PairingInfo.parse(qr)!!
        SyncSettings(clientRepo).saveClient(ClientConfig(info.url, info.token, info.storeName, info.serverId))
        SyncEngine.startClient(ctx, clientRepo)
        assertTrue(SyncHub.link.value.error ?: "", SyncEngine.syncOnce())
    }

    @Test fun helloWithAWrongTokenIsRefused() = runBlocking {
        val info = PairingInfo.parse(qr)!!
        val wrong = SyncClient.hello(info.url, "salah", "dev-x", "Kasir X", "1.0", 25)
        assertEquals(HelloResult.Fail("Kode pairing tidak berlaku. Scan ulang QR dari server."), wrong)
        // The right token then gets in (on the same kept-alive connection), another schema number does not.
        val ok = SyncClient.hello(info.url, info.token, "dev-x", "Kasir X", "1.0", 25) as HelloResult.Ok
        assertEquals("Toko Induk", ok.info.storeName)
        assertEquals("K02", ok.info.deviceCode)
        assertTrue(SyncClient.hello(info.url, info.token, "dev-x", "Kasir X", "1.0", 24) is HelloResult.Fail)
    }

    @Test fun afterPairingTheClientPullsProductsAndUsers() = runBlocking {
        pairAndSync()
        assertEquals(listOf("Kopi Susu"), clientRepo.searchProducts("Kopi", null).map { it.fullName })
        assertEquals(listOf("Pemilik"), clientRepo.usersForLogin().map { it.name })
        assertEquals("Toko Induk", clientRepo.storeName())
    }

    @Test fun aSaleOnTheClientIsPushedToTheServer() = runBlocking {
        pairAndSync()
        val row = clientRepo.searchProducts("Kopi", null).single()
        val line = CartLineEntity("c1", "", row.sku, row.fullName, row.unit, row.isi, 2.0, row.price)
        val totals = Pricing.compute(listOf(Pricing.Line(row.sku, row.fullName, row.unit, row.isi, 2.0, row.price)))
        val sale = clientRepo.checkout(listOf(line), totals, listOf(PosRepository.PaymentSplit("CASH", 10000)),
            null, null, null, null, null, "Kasir")
        assertTrue(SyncEngine.syncOnce())
        val onServer = serverRepo.orderByInvoice(sale.order.invoiceNo)
        assertEquals(10000L, onServer?.grandTotal)
        // The sale's stock movement lowers the server's stock.
        assertEquals(8.0, serverRepo.searchProducts("Kopi", null).single().baseStock, 0.0)
        // A void pushed later updates the order there and keeps its items.
        clientRepo.voidOrder(sale.order).getOrThrow()
        assertTrue(SyncEngine.syncOnce())
        assertEquals("VOID", serverRepo.orderByInvoice(sale.order.invoiceNo)?.status)
        assertEquals(1, serverRepo.itemsOf(sale.order.id).size)
    }

    @Test fun aCustomersStatusAndLedgerReachTheOtherSide() = runBlocking {
        pairAndSync()
        clientRepo.saveCustomer(null, "Budi", "0811", null, null).getOrThrow()
        val id = clientRepo.searchCustomers("Budi").single().id
        assertTrue(SyncEngine.syncOnce())
        // A top-up on the client goes to the server's ledger first.
        clientRepo.topUpSaldo(id, 20000).getOrThrow()
        assertEquals(20000L, serverRepo.customer(id)?.saldo)
        // A top-up on the server reaches the client through the live customer status.
        serverRepo.topUpSaldo(id, 5000).getOrThrow()
        assertNotNull(clientRepo.liveCustomer(id))
        assertEquals(25000L, clientRepo.customer(id)?.saldo)
    }
}
