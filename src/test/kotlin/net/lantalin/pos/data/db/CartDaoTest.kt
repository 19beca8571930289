/*
 * Checks two things in the cart DAO on the DbTest database: the order of the live cart, and how
 * lines are held in a draft and restored. Lines from the line helper are put straight into the
 * cart. The live cart is then read back as a flow or once, while drafts move whole sets of lines
 * out of it and back in.
 */
package net.lantalin.pos.data.db

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.testing.DbTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CartDaoTest : DbTest() {
    private val cart = db.cartDao()

    /**
     * The id doubles as SKU and name; every line is 1 PCS at 5000, and only sort differs.
     */
    private fun line(id: String, sort: Int) = CartLineEntity(id = id, sku = id, name = id, unit = "PCS", isi = 1.0, qty = 1.0, price = 5_000, sort = sort)

    @Test
    fun newLinesShowInTheLiveCartInSortOrder() = runBlocking {
        // a is put before b, yet b comes first because its sort is 0; maxSort returns the highest
        // sort in use, which is 1.
        cart.put(line("a", 1))
        cart.put(line("b", 0))
        assertEquals(listOf("b", "a"), cart.activeFlow().first().map { it.id })
        assertEquals(1, cart.maxSort())
    }

    @Test
    fun holdingMovesTheCartToADraftAndRestoringBringsItBack() = runBlocking {
        cart.put(line("a", 5))
        cart.put(line("b", 7))
        // The draft header is saved first, then the live lines are moved under d1, leaving the
        // live cart empty.
        cart.saveDraft(DraftEntity("d1", "Meja 1", total = 10_000, itemCount = 2, createdAt = NOW))
        cart.moveActiveToDraft("d1")
        assertTrue(cart.active().isEmpty())
        assertEquals(2, cart.linesOfDraft("d1").size)

        cart.put(line("c", 0)) // restoring replaces what is in the live cart
        // Lines a and b, held with sort 5 and 7, come back renumbered 0 and 1, and c is gone; the
        // draft itself is removed.
        cart.restoreDraftToActive("d1")
        val back = cart.active()
        assertEquals(setOf("a", "b"), back.map { it.id }.toSet())
        assertEquals(listOf(0, 1), back.map { it.sort })
        assertTrue(cart.draftsFlow().first().isEmpty())
    }
}
