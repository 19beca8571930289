/*
 * Checks that two incRow calls for the same product, both started before the main looper runs
 * either, merge into one cart line of quantity 2 rather than two lines of 1. Each call returns a
 * Job, and the test idles the looper in 20 ms steps until both jobs complete.
 */
package net.lantalin.pos.ui.purchase

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.lantalin.pos.data.repo.PosRepository.ProductForm
import net.lantalin.pos.data.repo.PosRepository.UnitLine
import net.lantalin.pos.testing.seededRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The purchase cart's view model over the real repository. */
@RunWith(AndroidJUnit4::class)
class PurchasePosViewModelTest {
    @Test fun twoQuickTapsOnAProductNotYetInTheCartMakeOneLineOfTwo() {
        val repo = seededRepo()
        val gula = runBlocking {
            repo.saveProduct(ProductForm(null, "Gula", "Sembako", 0.0, units = listOf(UnitLine("G1", "KG", 1.0, 12000, 9000)))).getOrThrow()
            repo.productBySku("G1", "umum")!!
        }
        val vm = PurchasePosViewModel(repo)
        // Neither job has run by the time the second one is started.
        val taps = listOf(vm.incRow(gula), vm.incRow(gula))
        while (!taps.all { it.isCompleted }) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(listOf("G1" to 2.0), vm.state.value.lines.map { it.sku to it.qty })
    }
}
